/*
 * Holds the loaded jar's class names and class pool, together with the queues of pending changes:
 * classes to write, class files and packages to drop, and package directories to add. The modifier
 * classes look up and requeue classes here, and newjar hands the live queues to JarHandler to
 * build the output jar. findclass only sees names once load has filled the list, and load also
 * swaps the pool that later classes are made in.
 */
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javassist.ClassPool;
import javassist.CtClass;
import javassist.NotFoundException;

public class DataSet
{
    /**
     * Starts as the default pool; load replaces it with the loader's pool, and classes are made
     * and looked up in whichever pool is current.
     */
    ClassPool pool;
    private List<String> classes;
    private JarHandler jarHandler;
    /**
     * Classes to write into the output jar, both new ones and jar classes being edited.
     */
    private List<CtClass> classestoadd;
    /**
     * Entry names in slash form ending in .class, matched against input entries by substring.
     */
    private List<String> classestoremove;
    private List<CtClass> interfacestoadd;
    /**
     * Directory entry names, each ending in '/'.
     */
    private List<String> packagestoadd;
    private List<String> packagestoremove;
    private JarLoader jarLoader;

    public DataSet(JarLoader jarLoader){
        this.jarLoader = jarLoader;
        pool = ClassPool.getDefault();
        classes = new ArrayList<String>();
        classestoadd = new ArrayList<CtClass>();
        classestoremove = new ArrayList<String>();
        interfacestoadd = new ArrayList<CtClass>();
        packagestoadd = new ArrayList<String>();
        packagestoremove = new ArrayList<String>();
    }

    /**
     * The class list and pool are read from the loader only after both loader calls have run.
     */
    public void load(String jarfile) throws IOException, NotFoundException {
        jarLoader.load(jarfile);
        jarLoader.loadClasses(jarfile);
        classes = jarLoader.getClasses();
        pool = jarLoader.getPool();
    }

    /**
     * An exact string match with no dot or slash normalising, so a name given in a different
     * separator form is not found.
     */
    public Boolean findclass(String classname){
        Boolean isfound=false;
        for (String cl: classes){
            if (cl.equals(classname)){
                isfound=true;
            }
        }
        return isfound;
    }

    public int checkifadded(String classname){
        for (CtClass clazz:classestoadd){
            // Compared in slash form, so "a.b.C" finds a class queued as "a/b/C"; the result is
            // its queue position, or -1.
            if (clazz.getName().replace('.', '/').equals(classname.replace('.','/'))){
                return classestoadd.indexOf(clazz);
            }
        }
        return -1;
    }

    public CtClass getClassFromJar(String classname) throws NotFoundException{
        return pool.get(classname);
    }

    /**
     * Precondition: the name is queued, since a -1 position makes get throw
     * IndexOutOfBoundsException. The class leaves the queue, and the modifiers put it back through
     * requeue.
     */
    public CtClass getFromAdded(String classname){
        CtClass cc = classestoadd.get(checkifadded(classname));
        classestoadd.remove(cc);
        return cc;
    }

    public void newjar(String input, String output) throws IOException {
        // JarHandler receives the queue lists themselves, so it writes what is queued at the
        // moment of this call.
        jarHandler=new JarHandler(classestoadd,classestoremove,interfacestoadd,packagestoadd,packagestoremove,pool);
        jarHandler.savefile(input,output);
    }

    public List<String> getClasses(){
        return classes;
    }

    public void addClassToAdd(String classname){
        // For example "a.b.C" becomes "a/b/C" before makeClass.
        classname = classname.replace('.','/');
        CtClass cc =pool.makeClass(classname);
        classestoadd.add(cc);
    }

    public void addClassToRemove(String classname){
        classname = classname.replace('.', '/');
        // For example "a.b.C" is stored as "a/b/C.class".
        classestoremove.add(classname+".class");
    }

    public void addInterfaceToAdd(String classname){
        classname = classname.replace('.','/');
        CtClass cc =pool.makeInterface(classname);
        classestoadd.add(cc);
    }

    public void addPackage(String packagename){
        packagename = packagename.replace('.','/');
        // For example "a.b" is stored as the directory entry "a/b/".
        packagestoadd.add(packagename+"/");
    }

    public void removePackage(String packagename){
        List<String> packages = new ArrayList<String>();
        String prev="";
        // Packages are the prefixes before the last dot; adjacent classes with the same prefix add
        // it once, so "a.b.C", "a.b.D", "a.E" give "a.b" and "a". Names with no dot are skipped.
        for (String cl:classes){
            int lastdot = cl.lastIndexOf('.');
            if (lastdot==-1){
                continue;
            }
            if (!cl.substring(0,lastdot).equals(prev)){
                packages.add(cl.substring(0, lastdot));
            }
            prev=cl.substring(0,lastdot);
        }
        // The check uses dot form, before the slash conversion below: a package that holds jar
        // classes is refused, and otherwise only a queued directory entry is withdrawn.
        if (packages.contains(packagename)){
            System.out.println("Cannot delete package");
            return;
        }
        packagename = packagename.replace('.', '/');
        packagestoadd.remove(packagename+"/");
    }

    public void addModifiedClass(CtClass cc){
        classestoadd.add(cc);
    }

    /**
     * Queues a looked-up class before it is edited, so a failing edit does not drop it; null means
     * the name is neither in the jar nor queued.
     */
    public void requeue(CtClass cc, String classname) throws NotFoundException {
        if (cc==null){
            throw new NotFoundException(classname);
        }
        addModifiedClass(cc);
    }
}
