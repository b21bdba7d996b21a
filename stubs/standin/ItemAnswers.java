package standin;

import java.io.IOException;

import unnamed.MessageDecoder;

/** Part of the stand-in for the game's servers (see GameServerStandIn): the bag, shop, depot and repair jobs. */
final class ItemAnswers {
    private ItemAnswers() {
    }

    /** Answers a request of this group; false leaves it to the others. */
    static boolean handle(GameServerStandIn.Session s, int type, int seq, MessageDecoder.In in) throws IOException {
        return false;
    }
}
