package unnamed;

/**
 * A neutral map unit (skill effect, projectile) of a given type; the type picks its animation.
 */
public abstract class TypedItem extends MapUnit {
    protected byte type;
    protected int state;

    public void update(App state) {
    }

    public final void applyEffect(App state) {
        this.update(state);
    }
}
