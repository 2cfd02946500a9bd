/*
 * Holds an int, String and Boolean message payload and prints all three with labels.
 */
package ph;

public class JSMessageEvent {
    public int msgInt = -1;
    public String msgStr = "";
    public Boolean msgBoolean = false;

    @Override
    public String toString() {
        return "msgInt:" + msgInt + " msgStr:" + msgStr + " msgBoolean:" + msgBoolean;
    }
}
