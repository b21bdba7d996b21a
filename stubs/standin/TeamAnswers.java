package standin;

import java.io.IOException;

import unnamed.MessageDecoder;

/** Part of the stand-in for the game's servers (see GameServerStandIn): the group jobs between two players: team, guild, duel, mentoring, leaderboard. */
final class TeamAnswers {
    private TeamAnswers() {
    }

    /** Answers a request of this group; false leaves it to the others. */
    static boolean handle(GameServerStandIn.Session s, int type, int seq, MessageDecoder.In in) throws IOException {
        return false;
    }
}
