/**
 * Queues new classes and interfaces by name through the shared DataSet and withdraws queued ones;
 * a class already in the loaded jar cannot be deleted here.
 */
public class ClassModifier {
    DataSet dataSet;

    public ClassModifier(DataSet dataSet){
        this.dataSet = dataSet;
    }

    public void addclass(String classname){
        dataSet.addClassToAdd(classname);
    }

    public void deleteclass(String classname){
        if (dataSet.findclass(classname)){
            System.out.println("Delete not possible");
            return;
        }
        if (dataSet.checkifadded(classname)>=0){
            dataSet.getFromAdded(classname);
        }
    }

    public void addinterface(String interfacename){
        dataSet.addInterfaceToAdd(interfacename);
    }
}
