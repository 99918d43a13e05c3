/*
 * Mutable pair of an integer response code and a string body, with a readable toString.
 */
package app.net;

public final class SimpleUrlResponse {

    public int code;
    public String body;

    public SimpleUrlResponse(int code, String body) {
        this.code = code;
        this.body = body;
    }

    @Override
    public String toString() { return "SimpleUrlResponse(code=" + this.code + ", body=" + this.body + ')'; }
}
