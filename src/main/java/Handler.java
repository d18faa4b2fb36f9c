/*
 * Drives one run from the command-line flags. It checks for an input jar and loads it through
 * DataSet, then prints one listing chosen by the token right after the input path. After that it
 * optionally runs a script and writes the output jar when --o is given. ReflectionView and
 * ScriptHandler are built on the same DataSet, so they see the same loaded jar and queues.
 */
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import javassist.NotFoundException;

public class Handler {
    String[] args;
    ReflectionView reflectionView;
    ScriptHandler scriptHandler;
    JarLoader jarLoader;
    DataSet dataSet;

    public Handler(String[] args){
        this.args=args;
        jarLoader = new JarLoader();
        dataSet = new DataSet(jarLoader);
        reflectionView = new ReflectionView(dataSet);
        scriptHandler = new ScriptHandler(dataSet);
    }

    public void handle(){
        List<String> arguments = Arrays.asList(args);
        // Nothing runs without --i, and --script also requires --o.
        if (arguments.contains("--i")){
            if (arguments.contains("--script") && !arguments.contains("--o")){
                System.out.println("No input/output file");
                return;
            }
        }else{
            System.out.println("No input/output file");
            return;
        }
        // The paths after --i and --o must differ, so the input jar is not chosen as the output.
        if (arguments.get(arguments.indexOf("--i")+1).equals(arguments.get(arguments.indexOf("--o")+1))){
            System.out.println("Cannot modify input file");
            return;
        }
        if (arguments.contains("--i")){
            try {
                // A load failure prints the trace and ends the run, so no listing, script or
                // output follows.
                dataSet.load(arguments.get(arguments.indexOf("--i")+1));
            } catch (NotFoundException e) {
                e.printStackTrace();
                return;
            } catch (IOException e) {
                e.printStackTrace();
                return;
            }
            // Flags are positional: in "--i in.jar --list-methods a.b.C" the listing flag sits two
            // places after --i and the class name three places after. A missing trailing token
            // makes get on the Arrays.asList view throw ArrayIndexOutOfBoundsException, which is
            // caught so the listing is skipped.
            try {
                if (arguments.get(arguments.indexOf("--i") + 2).equals("--list-classes")) {
                    reflectionView.listClasses();
                } else if (arguments.get(arguments.indexOf("--i") + 2).equals("--list-packages")) {
                    reflectionView.listPackages();
                } else if (arguments.get(arguments.indexOf("--i") + 2).equals("--list-methods")) {
                    try {
                        reflectionView.listMethods(arguments.get(arguments.indexOf("--i") + 3));
                    } catch (NotFoundException e) {
                        e.printStackTrace();
                    }
                } else if (arguments.get(arguments.indexOf("--i") + 2).equals("--list-fields")) {
                    try {
                        reflectionView.listFields(arguments.get(arguments.indexOf("--i") + 3));
                    } catch (NotFoundException e) {
                        e.printStackTrace();
                    }
                } else if (arguments.get(arguments.indexOf("--i") + 2).equals("--list-constructors")) {
                    try {
                        reflectionView.listConstructors(arguments.get(arguments.indexOf("--i") + 3));
                    } catch (NotFoundException e) {
                        e.printStackTrace();
                    }
                }
            }catch (ArrayIndexOutOfBoundsException e){}
            if (arguments.contains("--script")){
                try {
                    // The script receives its own path and the input jar path; it runs after any
                    // listing and before the output is written.
                    scriptHandler.runscript(arguments.get(arguments.indexOf("--script")+1),arguments.get(arguments.indexOf("--i")+1));
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        if (arguments.contains("--o")){
            try {
                // The output is built from the input jar plus everything queued by this point.
                dataSet.newjar(arguments.get(arguments.indexOf("--i")+1),arguments.get(arguments.indexOf("--o")+1));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

}
