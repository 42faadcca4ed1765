/*
 * Each Registration records its index and hands itself to one static SoundManager, which the first
 * constructor call creates.
 */
package unnamed;

public final class Registration {

    public static SoundManager registry = null;
    public int index = -1;
    public int slot = -1;

    public Registration(int i) {
        if (registry == null) {
            registry = new SoundManager();
        }
        this.index = i;
        registry.addScene(this);
    }
}
