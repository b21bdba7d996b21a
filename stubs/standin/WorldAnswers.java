package standin;

import java.io.IOException;

import unnamed.MessageDecoder;

/** Part of the stand-in for the game's servers (see GameServerStandIn): the world jobs: combat, loot, death, gathering, NPCs, portals, skills, keep-alive. */
final class WorldAnswers {
    private WorldAnswers() {
    }

    /** Answers a request of this group; false leaves it to the others. */
    static boolean handle(GameServerStandIn.Session s, int type, int seq, MessageDecoder.In in) throws IOException {
        return false;
    }
}
