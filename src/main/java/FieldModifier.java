/*
 * Adds or removes a field, resolving the class as the other modifiers do: the jar copy, then a
 * queued copy taken off the queue, then requeue before the edit.
 */
import javassist.CannotCompileException;
import javassist.CtClass;
import javassist.CtField;
import javassist.NotFoundException;

public class FieldModifier {
    DataSet dataSet;


    public FieldModifier(DataSet dataSet){
        this.dataSet = dataSet;
    }
    public void addfield(String fieldsource, String classname) throws CannotCompileException, NotFoundException {
        CtClass cc=null;
        if (dataSet.findclass(classname)){
            cc=dataSet.getClassFromJar(classname);
        }
        if (dataSet.checkifadded(classname)>=0){
            cc=dataSet.getFromAdded(classname);
        }
        dataSet.requeue(cc, classname);
        // fieldsource is a whole declaration, such as "private int count = 0;", compiled in the
        // context of cc; a compile error is thrown after the class is already requeued.
        CtField field=CtField.make(fieldsource,cc);
        cc.addField(field);
    }

    public void deletefield(String fieldname, String classname) throws NotFoundException {
        CtClass cc=null;
        if (dataSet.findclass(classname)){
            cc=dataSet.getClassFromJar(classname);
        }
        if (dataSet.checkifadded(classname)>=0){
            cc=dataSet.getFromAdded(classname);
        }
        dataSet.requeue(cc, classname);
        // A missing field throws NotFoundException; the class stays queued.
        CtField field=cc.getField(fieldname);
        cc.removeField(field);
    }
}
