/*
 * Resolves each class the same way: the jar copy is found first, a queued copy replaces it and
 * leaves the queue, and DataSet.requeue puts the chosen class back, or throws NotFoundException
 * when neither exists, before anything changes. Edits then act on that queued CtClass, so they go
 * into the output jar when DataSet.newjar writes the queue. Constructors are matched by long name,
 * with dots and slashes treated as the same.
 */
import javassist.CannotCompileException;
import javassist.CtClass;
import javassist.CtConstructor;
import javassist.CtNewConstructor;
import javassist.NotFoundException;

/**
 * Adds, removes or rewrites constructors on a jar class or a queued class, which it requeues first.
 */
public class ConstructorModifier {
    DataSet dataSet;


    public ConstructorModifier(DataSet dataSet){
        this.dataSet = dataSet;
    }
    public void addconstructor(String classname, String arguments) throws CannotCompileException, NotFoundException {
        CtClass cc=null;
        if (dataSet.findclass(classname)){
            cc=dataSet.getClassFromJar(classname);
        }
        // A queued class wins over the jar copy and is taken out of the queue, so the requeue
        // that follows does not leave two entries for it.
        if (dataSet.checkifadded(classname)>=0){
            cc=dataSet.getFromAdded(classname);
        }
        dataSet.requeue(cc, classname);
        // A class queued under a slash name such as "a/b/Foo" has no dot, so its simple name keeps
        // the slashes; the text after the last '/' gives "Foo", and arguments "int x" yield
        // "public Foo(int x){}".
        if (cc.getSimpleName().contains("/")){
            CtConstructor constructor = CtNewConstructor.make("public " + cc.getSimpleName().substring(cc.getSimpleName().lastIndexOf('/') + 1) + "(" + arguments + "){}", cc);
            cc.addConstructor(constructor);
        }else{
            // Here the simple name is already bare, so it serves directly as the constructor name.
            CtConstructor constructor = CtNewConstructor.make("public " + cc.getSimpleName() + "(" + arguments + "){}", cc);
            cc.addConstructor(constructor);
        }
    }

    public void deleteconstructor(String classname, String constructorname) throws NotFoundException {
        CtClass cc=null;
        if (dataSet.findclass(classname)){
            cc=dataSet.getClassFromJar(classname);
        }
        if (dataSet.checkifadded(classname)>=0){
            cc=dataSet.getFromAdded(classname);
        }
        dataSet.requeue(cc, classname);
        CtConstructor[] constructors = cc.getConstructors();
        for (CtConstructor constructor:constructors){
            // Both sides are turned to slash form, so "a.b.Foo(int)" matches a long name reported
            // as "a/b/Foo(int)"; every match is removed, and with no match the class stays queued
            // unchanged.
            if (constructor.getLongName().replace('.','/').equals(constructorname.replace('.','/'))){
                cc.removeConstructor(constructor);
            }
        }
    }

    public void setconstructorbody(String classname, String constructorname, String body) throws CannotCompileException, NotFoundException {
        CtClass cc=null;
        if (dataSet.findclass(classname)){
            cc=dataSet.getClassFromJar(classname);
        }
        if (dataSet.checkifadded(classname)>=0){
            cc=dataSet.getFromAdded(classname);
        }
        dataSet.requeue(cc, classname);
        CtConstructor[] constructors = cc.getConstructors();
        for (CtConstructor constructor:constructors){
            if (constructor.getLongName().replace('.','/').equals(constructorname.replace('.','/'))){
                // Braces are added here, so body holds statements only; the message prints once
                // for each matching constructor.
                constructor.setBody("{"+body+"}");
                System.out.println("Changed constructor body");
            }
        }
    }
}
