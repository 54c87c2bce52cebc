package stubserver;

/** A refused request: the envelope carries code and RESON, no RESULT. */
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
