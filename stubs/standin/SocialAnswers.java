package standin;

import java.io.IOException;

import unnamed.MessageDecoder;

/** Part of the stand-in for the game's servers (see GameServerStandIn): the jobs between two players: seeing each other, chat, the player menu, friends, trade. */
final class SocialAnswers {
    private SocialAnswers() {
    }

    /** Answers a request of this group; false leaves it to the others. */
    static boolean handle(GameServerStandIn.Session s, int type, int seq, MessageDecoder.In in) throws IOException {
        return false;
    }
}
