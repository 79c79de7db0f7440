package x2;

/**
 * Stand-in for another library's class that nothing in this project creates: the members that
 * ConnectionCheckTask and ValueDispatcher call.
 */
public abstract class h_2 {
    public abstract void start();

    public abstract void a();
}
