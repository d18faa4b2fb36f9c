/**
 * Forwards package add and delete requests to DataSet, which queues or withdraws package directory
 * entries.
 */
public class PackageModifier {
    DataSet dataSet;

    public PackageModifier(DataSet dataSet){
        this.dataSet = dataSet;
    }

    public void addpackage(String packagename){
        dataSet.addPackage(packagename);
    }

    public void deletepackage(String packagename){
        dataSet.removePackage(packagename);
    }

}
