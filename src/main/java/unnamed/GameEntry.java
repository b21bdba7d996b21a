package unnamed;

/**
 * An item entry of the game data that carries a condition of its own.
 */
public abstract class GameEntry extends Item {
}
