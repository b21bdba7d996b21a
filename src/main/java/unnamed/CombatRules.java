/*
 * Keeps one current target with a lock flag, a dead-target flag and a list of visited units, and
 * picks targets from SortHelper scans by taking the head of the returned PaintQueue.
 * updateSelection is meant to be called repeatedly: it rescans when the target leaves the team's
 * lists, and in phase 1 it rescans whenever no lock is held. The select methods cycle through
 * candidates by recording the current target as visited and taking the first scanned unit not yet
 * visited, clearing the list once a scan runs out. setTarget, setTargetForced, markLocked, unlock
 * and stopAll change the target or lock directly.
 */
package unnamed;

import java.util.Vector;

public final class CombatRules
{
  private SortHelper finder;
  private MapUnit target;
  /**
   * While true, updateSelection in phase 1 keeps the current target instead of rescanning.
   */
  private boolean targetLocked;
  /**
   * True when the target is a dead Combatant; this keeps the death check in updateSelection from
   * firing more than once for the same target.
   */
  private boolean targetFinal;
  /**
   * Units already cycled through by the select methods; it can hold null, because the current
   * target is added even when it is null.
   */
  private Vector visitedTargets = new Vector();
  
  public CombatRules(SortHelper scanner, MapUnit t)
  {
    finder = scanner;
    target = t;
  }
  
  public final MapUnit getTarget()
  {
    return target;
  }
  
  /**
   * Checks run in this order: a target missing from the team is replaced, since chooseFromResult
   * leaves the old one when its scan is empty; a newly dead Combatant drops the lock; outside
   * phase 1 nothing more happens. In phase 1 an unlocked selection is rescanned each call.
   */
  public final MapUnit updateSelection(App team)
  {
    // When the target is no longer in team's unit lists, a fresh one is scanned for and the lock
    // dropped.
    if ((target != null) && (!team.containsUnit(target)))
    {
      chooseFromResult(team);
      targetLocked = false;
    }
    if ((target != null) && (!targetFinal) && 
      ((target instanceof Combatant)) && 
      (((Combatant)target).isDead()))
    {
      targetFinal = true;
      targetLocked = false;
    }
    if (team.getPlayer().getPhase() != 1) {
      return target;
    }
    // A lock on the player itself is released so a different unit can be picked.
    if ((targetLocked) && (team.getPlayer() == target)) {
      targetLocked = false;
    }
    if (!targetLocked)
    {
      if (!visitedTargets.isEmpty()) {
        visitedTargets.removeAllElements();
      }
      chooseFromResult(team);
    }
    return target;
  }
  
  /**
   * Takes the head of an unforced scan and refreshes targetFinal; an empty scan leaves the target
   * and both flags unchanged.
   */
  private void chooseFromResult(App team)
  {
    PaintQueue matched = finder.scanUnits(team, false);
    if (matched.size() > 0)
    {
      target = ((MapUnit)matched.poll());
      if ((target instanceof Combatant)) {
        targetFinal = ((Combatant)target).isDead();
      } else {
        targetFinal = false;
      }
    }
  }
  
  /**
   * Same as chooseFromResult, but the scan is forced and the new target is locked with targetFinal
   * cleared.
   */
  public final void forceSelect(App team)
  {
    PaintQueue matched = finder.scanUnits(team, true);
    if (matched.size() > 0)
    {
      target = ((MapUnit)matched.poll());
      targetLocked = true;
      targetFinal = false;
    }
  }
  
  /**
   * Cycles on each call; with a scan of A, B, C and target A, A is marked visited and B chosen;
   * next call picks C, which empties the queue and clears the list; the call after that adds C and
   * returns A.
   */
  public final MapUnit selectNearest(App t)
  {
    PaintQueue matched = finder.scanUnits(t, false);
    if (matched.size() == 0)
    {
      target = null;
      targetLocked = false;
    }
    else
    {
      Object nextUnit = matched.peek();
      if (matched.size() > 1)
      {
        // skip targets already cycled through; start over once all were visited
        visitedTargets.addElement(target);
        while (matched.size() > 0)
        {
          Object cand = matched.poll();
          if (!visitedTargets.contains(cand))
          {
            nextUnit = cand;
            break;
          }
        }
        if (matched.size() == 0) {
          visitedTargets.removeAllElements();
        }
      }
      target = ((MapUnit)nextUnit);
      // Here the lock follows the player's auto-seek setting, while selectDirection and
      // selectAlternate always lock.
      targetLocked = t.getPlayer().isAutoSeek();
      new StringBuffer().append("Tìm kiếm với các game thủ chủ động tìm mục tiêu").append(targetLocked).toString();
      if ((target instanceof Combatant)) {
        targetFinal = ((Combatant)target).isDead();
      } else {
        targetFinal = false;
      }
    }
    return target;
  }
  
  public final void selectDirection(App t, int mode, boolean forward)
  {
    Object current;
    PaintQueue matched;
    // Mode 0 scans the player units for hostile players, any other value the enemy units for
    // targets.
    if (mode == 0)
    {
      ObjectList hostile = t.getPlayerUnits().getList();
      matched = finder.scanHostilePlayers(t.getPlayer(), hostile);
    }
    else
    {
      ObjectList hostile = t.getEnemyUnits().getList();
      matched = finder.scanTargets(t.getPlayer(), hostile);
    }
    if (matched.size() == 0)
    {
      target = null;
      targetLocked = false;
      return;
    }
    current = matched.peek();
    if (matched.size() > 1)
    {
      visitedTargets.addElement(target);
      while (matched.size() > 0)
      {
        Object cand = matched.poll();
        if (!visitedTargets.contains(cand))
        {
          current = cand;
          break;
        }
      }
      if (matched.size() == 0) {
        visitedTargets.removeAllElements();
      }
    }
    target = (MapUnit)current;
    targetLocked = true;
    targetLocked |= t.getPlayer().isAutoSeek();
    new StringBuffer().append("Tìm kiếm với các game thủ chủ động tìm mục tiêu").append(targetLocked).toString();
    if ((target instanceof Combatant)) {
      targetFinal = ((Combatant)target).isDead();
    } else {
      targetFinal = false;
    }
  }
  
  /**
   * Cycles through the enemy-unit list filtered by scanLiving, in the same way as selectNearest.
   */
  public final void selectAlternate(App team, boolean useTwo)
  {
    ObjectList friendly = team.getEnemyUnits().getList();
    PaintQueue matched = finder.scanLiving(team.getPlayer(), friendly);
    if (matched.size() == 0)
    {
      target = null;
      targetLocked = false;
      return;
    }
    Object current = matched.peek();
    if (matched.size() > 1)
    {
      visitedTargets.addElement(target);
      while (matched.size() > 0)
      {
        Object cand = matched.poll();
        if (!visitedTargets.contains(cand))
        {
          current = cand;
          break;
        }
      }
      if (matched.size() == 0) {
        visitedTargets.removeAllElements();
      }
    }
    target = (MapUnit)current;
    targetLocked = true;
    targetLocked |= team.getPlayer().isAutoSeek();
    new StringBuffer().append("Tìm kiếm với các game thủ chủ động tìm mục tiêu").append(targetLocked).toString();
    if ((target instanceof Combatant)) {
      targetFinal = ((Combatant)target).isDead();
    } else {
      targetFinal = false;
    }
  }
  
  /**
   * Ignored while a lock is held; otherwise the unit becomes the target and is locked.
   */
  public final void setTarget(MapUnit u)
  {
    if (!targetLocked)
    {
      target = u;
      targetLocked = true;
      targetFinal = false;
    }
  }
  
  public final void setTargetForced(MapUnit u, boolean hardLock)
  {
    // Replaces the target even when locked; targetFinal keeps its previous value.
    target = u;
    targetLocked = true;
    targetLocked |= App.getInstance().getPlayer().isAutoSeek();
  }
  
  public final void markLocked()
  {
    // Only a living Combatant can be locked here; a null or non-Combatant target leaves the flag
    // as it is.
    if ((target != null) && 
      ((target instanceof Combatant)) && 
      (!((Combatant)target).isDead())) {
      targetLocked = true;
    }
  }
  
  public final void unlock()
  {
    targetLocked = false;
  }
  // ---- names other classes use ----

  public final MapUnit getUnit()
  {
    // getUnit, getActiveUnit, getCurrentTarget and getSelected all return the same field as
    // getTarget.
    return target;
  }

  public final MapUnit getActiveUnit()
  {
    return target;
  }

  public final MapUnit getCurrentTarget()
  {
    return target;
  }

  public final MapUnit getSelected()
  {
    return target;
  }

  /** Keeps the current target while the automatic attack runs. */
  public final void advance()
  {
    markLocked();
  }

  public final void selectEnemy(App t, int mode, boolean forward)
  {
    // Delegates to selectDirection with the same arguments.
    selectDirection(t, mode, forward);
  }

  public final void selectNearestNpc(App team, boolean useTwo)
  {
    // Delegates to selectAlternate.
    selectAlternate(team, useTwo);
  }

  /** Drops the target and the lock, and stops the automatic attack. */
  public final void stopAll()
  {
    target = null;
    targetLocked = false;
    targetFinal = false;
    visitedTargets.removeAllElements();
    // The selector is reset only when App has one.
    if (App.getInstance().getSelector() != null) {
      App.getInstance().getSelector().reset();
    }
  }
}
