package stubserver;

/** One server path. */
public interface Route {
    Reply handle(Req r) throws Refusal;
}
