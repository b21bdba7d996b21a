/*
 * Configurable ranged CombatAction. Setters fill the parameters, and evaluate returns usability
 * flags against a target unit as a bit set passed through applyElement. render spawns count shots
 * into the game's neutral units list, each from a per-shot offset rotated by the source's facing.
 * With targetMode 0, shots are Bullets aimed at the unit, at a ground point, or along fixed
 * direction vectors when mode is 1. Any other targetMode spawns Projectiles bound to a unit and
 * spawns nothing without one.
 */
package unnamed;

public final class Turret extends CombatAction {
    /**
     * Mode 0 enables the distance and target checks and aimed bullets (isValid reports it); mode 1
     * fires along the directions table.
     */
    private byte mode = 0;
    private byte kind = 0;
    private byte targetMode = 1;
    private int range = 200;
    private int maxDistance = 500;
    private int size = 32;
    private int lifetime = 800;
    private int count = 1;
    private int[] offsetX;
    private int[] offsetY;
    private byte[] angleIndices;
    private short[] sprites;
    private int owner;
    /**
     * Twelve vectors of length about 10, stepping clockwise on screen from straight up (0,-10):
     * index 3 points right, 6 down and 9 left.
     */
    private static int[][] directions = new int[][]{{0, -10}, {5, -8}, {8, -5}, {10, 0}, {8, 5}, {5, 8}, {0, 10}, {-5, 8}, {-8, 5}, {-10, 0}, {-8, -5}, {-5, -8}};

    public final void setOwner(int id) {
        this.owner = id;
    }

    public final void setMode(byte mode) {
        this.mode = mode;
    }

    public final void setAngleIndices(byte[] indices) {
        this.angleIndices = indices;
    }

    public final void setKind(byte kind) {
        this.kind = kind;
    }

    public final void setTargetMode(byte mode) {
        this.targetMode = mode;
    }

    /** 0: may fire without a target unit, at the ground point; 1: needs a target unit. */
    public final byte getTargetMode() {
        return this.targetMode;
    }

    public final void setRange(int range) {
        this.range = range;
    }

    public final void setMaxDistance(int maxDist) {
        this.maxDistance = maxDist;
    }

    public final void setLifetime(int life) {
        this.lifetime = life;
    }

    public final void setCount(int count) {
        this.count = count;
    }

    public final void setSize(int size) {
        this.size = size;
    }

    public final short[] getStats() {
        return this.sprites;
    }

    public final void setSprites(short[] sprites) {
        this.sprites = sprites;
    }

    public final boolean isValid() {
        return this.mode == 0;
    }

    /**
     * Flag bits: 2 is out of range, 0x10 is a nonzero attackWith result, 4 is a dead target or a
     * missing required target, and 1 is stamina below the cost from calcDamage.
     */
    public final int evaluate(Combatant combatant, Combatant unit, int n) {
        int state = 0;
        if (this.mode == 0) {
            if (unit != null) {
                // Squared distances of the getX and getY coordinates avoid
                // a square root, but maxDistance above 46340 overflows int.
                int dx = combatant.getX() - unit.getX();
                int dy = combatant.getY() - unit.getY();
                int distSq = dx * dx + dy * dy;
                // Equal distance still counts as in range: maxDistance 500 with dx 300 and dy 400
                // gives 250000, which is not greater.
                if (distSq > maxDistance * maxDistance) {
                    state = 2;
                }
                if (combatant.attackWith((MapUnit) unit) != 0) {
                    state |= 0x10;
                }
                if (unit.isDead()) {
                    state |= 4;
                }
            } else if (this.targetMode == 1) {
                state = 4;
            }
        }

        // The stamina check runs for any Player2, whatever the mode.
        if (combatant instanceof Player2) {
            Player2 player = (Player2) combatant;
            int cost = calcDamage(player, n);
            if (player.getStamina() < cost) {
                state |= 1;
            }
        }

        int applied = applyElement(combatant, state);
        return applied;
    }

    public final void render(SkillExecution exec, Combatant unit, App gameState, int n, int targetX, int targetY) {
        int i = 0;
        while (i < this.count) {
            int fromX = exec.source.getX();
            int fromY = exec.source.getY();

            // spawn offsets are rotated according to the source's facing
            if (((MapUnit) exec.source).getFacing() == 3) {
                if (this.offsetX != null && i < this.offsetX.length) {
                    fromX += this.offsetX[i];
                }
                if (this.offsetY != null && i < this.offsetY.length) {
                    fromY += this.offsetY[i];
                }
            } else if (((MapUnit) exec.source).getFacing() == 1) {
                if (this.offsetX != null && i < this.offsetX.length) {
                    fromY += this.offsetX[i];
                }
                if (this.offsetY != null && i < this.offsetY.length) {
                    fromX -= this.offsetY[i];
                }
            } else if (((MapUnit) exec.source).getFacing() == 2) {
                if (this.offsetX != null && i < this.offsetX.length) {
                    fromX -= this.offsetX[i];
                }
                if (this.offsetY != null && i < this.offsetY.length) {
                    fromY -= this.offsetY[i];
                }
            } else {
                if (this.offsetX != null && i < this.offsetX.length) {
                    fromY -= this.offsetX[i];
                }
                if (this.offsetY != null && i < this.offsetY.length) {
                    fromX += this.offsetY[i];
                }
            }

            TypedItem projectile = null;
            if (this.targetMode == 0) {
                if (this.mode == 0 && unit != null) {
                    // The direction is the raw vector from the spawn point to the unit; every
                    // bullet gets range, range/10, twice maxDistance, size and lifetime.
                    projectile = new Bullet(exec, fromX, fromY, this.kind, unit.getX() - fromX, unit.getY() - fromY, this.range, this.maxDistance << 1, this.range / 10, this.size, this.lifetime, this.owner, unit);
                } else if (this.mode == 0) {
                    projectile = new Bullet(exec, fromX, fromY, this.kind, targetX - fromX, targetY - fromY, this.range, this.maxDistance << 1, this.range / 10, this.size, this.lifetime, this.owner, null);
                } else if (this.mode == 1 && this.angleIndices != null && i < this.angleIndices.length && this.angleIndices[i] >= 0 && this.angleIndices[i] < directions.length) {
                    int dirIdx = this.angleIndices[i];
                    // Weapons 3, 1 and 2 rotate the base index by 3, 6 or 9 steps, i.e. quarter
                    // turns, with a wrap modulo 12: index 5 with weapon 2 gives 14 % 12 = 2, the
                    // vector (8,-5).
                    if (exec.source.getWeapon() == 3) {
                        dirIdx += 3;
                    } else if (exec.source.getWeapon() == 1) {
                        dirIdx += 6;
                    } else if (exec.source.getWeapon() == 2) {
                        dirIdx += 9;
                    }
                    dirIdx %= directions.length;
                    projectile = new Bullet(exec, fromX, fromY, this.kind, directions[dirIdx][0], directions[dirIdx][1], this.range, this.maxDistance << 1, this.range / 10, this.size, this.lifetime, this.owner, null);
                }
            } else if (unit != null) {
                projectile = new Projectile(exec, fromX, fromY, this.kind, this.range, this.maxDistance << 1, this.range / 10, this.size, this.lifetime, unit);
                if (unit == gameState.getPlayer()) {
                    gameState.getPlayer().markPendingExit();
                }
            }

            if (projectile != null) {
                // Each spawned shot takes a new serial from Clock.nextSerial before it joins the
                // neutral units.
                projectile.setSerial(Clock.nextSerial());
                gameState.getNeutralUnits().add(projectile);
            }
            i++;
        }
    }

    public final void setOffsetX(int[] offsetX) {
        this.offsetX = offsetX;
    }

    public final void setOffsetY(int[] offsetY) {
        this.offsetY = offsetY;
    }
}
