/**
 * Entry point: passes the command-line arguments to a Handler and runs it.
 */
public class Main {
    public static void main(String [] args){
        Handler handler = new Handler(args);
        handler.handle();
    }
}
