/*
 * Adds, removes and rewrites methods, resolving the class as the constructor and field modifiers
 * do: the jar copy first, then a queued copy that leaves the queue, then requeue puts the chosen
 * class back before the edit. Every method except addmethod finds its target with
 * getDeclaredMethod by name alone. Because requeue runs first, a missing method or a compile error
 * still leaves the class queued.
 */
import java.io.IOException;

import javassist.CannotCompileException;
import javassist.CtClass;
import javassist.CtMethod;
import javassist.NotFoundException;

public class MethodModifier {
    DataSet dataSet;


    public MethodModifier(DataSet dataSet){
        this.dataSet = dataSet;
    }

    public void addmethod(String methodsource, String classname) throws CannotCompileException, NotFoundException {
        CtClass cc=null;
        if (dataSet.findclass(classname)){
            cc=dataSet.getClassFromJar(classname);
        }
        if (dataSet.checkifadded(classname)>=0){
            cc=dataSet.getFromAdded(classname);
        }
        dataSet.requeue(cc, classname);
        // methodsource is a full declaration, such as "public int one() { return 1; }", compiled
        // against cc so that it can refer to the class's members.
        CtMethod method=CtMethod.make(methodsource,cc);
        cc.addMethod(method);

    }

    public void deletemethod(String methodname, String classname) throws NotFoundException {
        CtClass cc=null;
        if (dataSet.findclass(classname)){
            cc=dataSet.getClassFromJar(classname);
        }
        if (dataSet.checkifadded(classname)>=0){
            cc=dataSet.getFromAdded(classname);
        }
        dataSet.requeue(cc, classname);
        // A missing name throws NotFoundException after requeue, so the class stays queued and
        // unchanged.
        CtMethod method=cc.getDeclaredMethod(methodname);
        cc.removeMethod(method);
    }

    public void setbody(String methodname, String classname, String body) throws NotFoundException, CannotCompileException, IOException {
        CtClass cc=null;
        if (dataSet.findclass(classname)){
            cc=dataSet.getClassFromJar(classname);
        }
        if (dataSet.checkifadded(classname)>=0){
            cc=dataSet.getFromAdded(classname);
        }
        dataSet.requeue(cc, classname);
        CtMethod method=cc.getDeclaredMethod(methodname);
        // Braces are added, so body holds statements only, for example "return 0;".
        method.setBody("{"+body+"}");
    }

    public void setmethodbeginning(String methodname, String classname, String body) throws NotFoundException, CannotCompileException, IOException {
        CtClass cc=null;
        if (dataSet.findclass(classname)){
            cc=dataSet.getClassFromJar(classname);
        }
        if (dataSet.checkifadded(classname)>=0){
            cc=dataSet.getFromAdded(classname);
        }
        dataSet.requeue(cc, classname);
        CtMethod method=cc.getDeclaredMethod(methodname);
        // The code runs before the existing body; body is passed as given, so it is a single
        // statement or a braced block.
        method.insertBefore(body);
    }

    public void setmethodend(String methodname, String classname, String body) throws NotFoundException, CannotCompileException, IOException {
        CtClass cc=null;
        if (dataSet.findclass(classname)){
            cc=dataSet.getClassFromJar(classname);
        }
        if (dataSet.checkifadded(classname)>=0){
            cc=dataSet.getFromAdded(classname);
        }
        dataSet.requeue(cc, classname);
        CtMethod method=cc.getDeclaredMethod(methodname);
        // The code runs at the end of the existing body; for a non-void method, Javassist exposes
        // the return value as $_.
        method.insertAfter(body);
    }

}
