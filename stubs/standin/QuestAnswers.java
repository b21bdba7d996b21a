package standin;

import java.io.IOException;

import unnamed.MessageDecoder;

/** Part of the stand-in for the game's servers (see GameServerStandIn): quests, activities, battlefield, character info and in-game settings. */
final class QuestAnswers {
    private QuestAnswers() {
    }

    /** Answers a request of this group; false leaves it to the others. */
    static boolean handle(GameServerStandIn.Session s, int type, int seq, MessageDecoder.In in) throws IOException {
        return false;
    }

    /** Called by the world's answers when the hero of s has killed the monster unitId. */
    static void killed(GameServerStandIn.Session s, int unitId) {
    }
}
