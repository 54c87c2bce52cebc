// Part of the stub server (the small working replacement for the shop's server): a refused request: the envelope carries code and RESON, no RESULT.
package stubserver;

public class Refusal extends Exception {
    public final String code;

    public Refusal(String reson) {
        this("500", reson);
    }

    public Refusal(String code, String reson) {
        super(reson);
        this.code = code;
    }
}
