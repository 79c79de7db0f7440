package x2;

/**
 * Stand-in for another library's class that nothing in this project creates: the members that
 * ConnectionCheckTask and ValueDispatcher call.
 */
public abstract class n_2 {
    public boolean n;
    public h_2 e;

    public abstract void d();
}
