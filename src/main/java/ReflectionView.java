/*
 * Prints what the loaded jar holds. Class names and packages come from DataSet's name list.
 * Methods, fields and constructors come from CtClass lookups in the default ClassPool kept in this
 * class's own field. Each member listing first checks the name against the jar list, so a class
 * that exists only in the queue is reported as not found.
 */
import java.util.ArrayList;
import java.util.List;

import javassist.ClassPool;
import javassist.CtClass;
import javassist.CtConstructor;
import javassist.CtField;
import javassist.CtMethod;
import javassist.NotFoundException;

public class ReflectionView {
    /**
     * This is the default pool, not the one DataSet.load installs; all member lookups here go
     * through it.
     */
    private ClassPool pool =  ClassPool.getDefault();
    /**
     * Holds the class from the latest member listing and is overwritten on each call.
     */
    private CtClass cc;
    DataSet dataSet;

    public ReflectionView(DataSet dataSet){
        this.dataSet = dataSet;
    }

    public void listClasses(){
        List<String> classes = dataSet.getClasses();

        for (String cl: classes){
            System.out.println(cl);
        }
    }

    public void listPackages(){
        List<String> packages = new ArrayList<String>();
        String prev="";
        List<String> classes = dataSet.getClasses();
        // The same prefix rule as DataSet.removePackage: "a.b.C", "a.b.D", "a.E" print "a.b" then
        // "a", and names with no dot are skipped.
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
        for (String pack:packages){
            System.out.println(pack);
        }
    }

    public void listMethods(String classname) throws NotFoundException {
        // An exact match against the jar list is needed; otherwise a message prints and no lookup
        // happens.
        if (!dataSet.findclass(classname)){
            System.out.println("No such class found");
            return;
        }
        cc= pool.get(classname);
        // Only methods declared in this class are listed, not inherited ones.
        CtMethod[] methods = cc.getDeclaredMethods();
        for (CtMethod method: methods){
            // The long name includes the class and parameter types, such as "a.b.C.run(int)".
            System.out.println(method.getLongName());
        }

    }


    public void listFields(String classname) throws NotFoundException {
        if (!dataSet.findclass(classname)){
            System.out.println("No such class found");
            return;
        }
        cc=pool.get(classname);
        CtField[] fields = cc.getDeclaredFields();
        for (CtField field:fields){
            System.out.println(field.getName());
        }
    }

    public void listConstructors(String classname) throws NotFoundException {
        if (!dataSet.findclass(classname)){
            System.out.println("No such class found");
            return;
        }
        cc=pool.get(classname);
        CtConstructor[] constructors = cc.getDeclaredConstructors();
        for (CtConstructor constructor:constructors){
            System.out.println(constructor.getLongName());
        }
    }
}
