// Part of the stub server (the small working replacement for the shop's server): one server path.
package stubserver;

public interface Route {
    Reply handle(Req r) throws Refusal;
}
