package unnamed;
public final class PacketBuilder {}
