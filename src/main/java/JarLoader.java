import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import javassist.ClassPool;
import javassist.NotFoundException;

/**
 * Opens the input jar: puts it on the default class pool, which ReflectionView also reads, and
 * lists its class names dotted, in the jar's entry order.
 */
public class JarLoader {
    /**
     * Shared with everything else that calls ClassPool.getDefault(), so a jar inserted here stays
     * visible to every later lookup in the same JVM.
     */
    private ClassPool pool = ClassPool.getDefault();
    private List<String> classes = new ArrayList<String>();

    public void load(String jarfile) throws NotFoundException {
        pool.insertClassPath(jarfile);
    }

    /**
     * Appends to the same list on every call, so reading a jar twice lists each of its classes
     * twice.
     */
    public void loadClasses(String jarfile) throws IOException {
        JarFile jar = new JarFile(jarfile);
        try {
            Enumeration<JarEntry> entries = jar.entries();
            while (entries.hasMoreElements()) {
                String name = entries.nextElement().getName();
                if (name.endsWith(".class")) {
                    // Strips the suffix and turns slashes into dots, so "p1/util/Calc.class"
                    // becomes "p1.util.Calc".
                    classes.add(name.substring(0, name.length() - ".class".length()).replace('/', '.'));
                }
            }
        } finally {
            jar.close();
        }
    }

    public List<String> getClasses(){
        return classes;
    }

    public ClassPool getPool(){
        return pool;
    }
}
