package module;

import unnamed.PacketBuilder;

/**
 * Runs when a sparring request dialog times out unanswered: refuses the request for the player
 * (answer 1, as the "Từ chối" button), with the same request as ByteSendHandler.
 */
final class ProofTimeoutHandler implements Runnable {
    private final PlayingModule owner;
    private final int senderId;

    ProofTimeoutHandler(PlayingModule owner, int senderId) {
        this.owner = owner;
        this.senderId = senderId;
    }

    public final void run() {
        // Answer 1 refuses. It goes on the game-server link, so nothing is sent while that link is
        // closed.
        PlayingModule.getCanvas(owner).setTransition(PacketBuilder.encodeByteInt((byte) 1, this.senderId), false);
    }
}
