/*
 * Builds the output jar in one pass. Queued classes and interfaces are compiled to bytecode and
 * written first, followed by new package directory entries. Then each input-jar entry is copied
 * unless its name contains a removal string or was already written. The lists come from DataSet,
 * so their contents when savefile runs decide the result. The output stream and the input jar are
 * closed however the method ends.
 */
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.JarOutputStream;

import javassist.ClassPool;
import javassist.CtClass;

public class JarHandler {

    /**
     * Each class is written under its slash-form name plus .class.
     */
    List<CtClass> classestoadd;
    List<String> classestoremove;
    List<CtClass> interfacestoadd;
    List<String> packagestoadd;
    List<String> packagestoremove;
    ClassPool pool;

    public JarHandler(List<CtClass> classestoadd, List<String> classestoremove, List<CtClass> interfacestoadd, List<String> packagestoadd,List<String> packagestoremove,ClassPool pool){
        this.classestoadd=classestoadd;
        this.classestoremove=classestoremove;
        this.interfacestoadd=interfacestoadd;
        this.packagestoadd=packagestoadd;
        this.packagestoremove=packagestoremove;
        this.pool = pool;

    }

    public void savefile(String input, String output) throws IOException {
        File jarFile = new File(input);
        File outputfile = new File(output);
        JarFile jar = new JarFile(jarFile);
        try {
            final JarOutputStream outputStream = new JarOutputStream(new FileOutputStream(outputfile));
            // One copy buffer reused for every entry, filled up to 1024 bytes per read.
            byte[] buffer = new byte[1024];
            // Names written from the queues, so the copy loop skips the input's old versions
            // instead of adding a second entry with the same name, which JarOutputStream rejects.
            List<String> entrynames = new ArrayList<String>();
            try {
                try {
                    if (!classestoadd.isEmpty()) {
                        for (CtClass clazz : classestoadd) {
                            // Compiling happens here, so a queued class that fails to compile ends
                            // up in the catch below.
                            final byte[] bytecode = clazz.toBytecode();
                            // A class named "a.b.C" is stored as "a/b/C.class"; one made as
                            // "a/b/C" keeps its slashes.
                            final JarEntry entry = new JarEntry(clazz.getName().replace('.','/') + ".class");
                            outputStream.putNextEntry(entry);
                            outputStream.write(bytecode);
                            entrynames.add(entry.getName());
                            System.out.println("Class added/modified");
                        }
                    }
                    if (!interfacestoadd.isEmpty()) {
                        for (CtClass clazz : interfacestoadd) {
                            final byte[] bytecode = clazz.toBytecode();
                            final JarEntry entry = new JarEntry(clazz.getName().replace('.','/') + ".class");
                            outputStream.putNextEntry(entry);
                            outputStream.write(bytecode);
                            entrynames.add(entry.getName());
                            System.out.println("Interface added/modified");
                        }
                    }

                    if (!packagestoadd.isEmpty()) {
                        for (String packagename : packagestoadd) {
                            // A directory entry carries no data; a name like "a/b/" marks a
                            // folder.
                            final JarEntry entry = new JarEntry(packagename);
                            outputStream.putNextEntry(entry);
                            System.out.println("Package added");
                        }
                    }
                }catch (Exception e){
                    // A failure while writing queued items is printed, entries already written
                    // stay, and the copy of the input below still runs.
                    System.out.println(e);
                    outputStream.putNextEntry(new JarEntry("foo"));
                }
                InputStream entrystream = null;
                Enumeration<JarEntry> entries = jar.entries();
                while (entries.hasMoreElements()) {
                    final JarEntry entry = entries.nextElement();
                    // The removal list is rebuilt for each entry from both removal lists.
                    List<String> alltoremove = new ArrayList<String>();
                    alltoremove.addAll(packagestoremove);
                    alltoremove.addAll(classestoremove);
                    boolean deleted = false;
                    // Matching is by substring: "a/b/" drops every entry under a/b/, and
                    // "a/C.class" also drops "x/a/C.class".
                    for (String toremove:alltoremove) {
                        // An entry that matches a removal name is dropped.
                        if (entry.getName().contains(toremove)){
                            System.out.println("Deleted");
                            deleted = true;
                        }
                    }
                    // Only entries neither removed nor replaced above are copied, each once.
                    if (!deleted && !entrynames.contains(entry.getName())) {
                        entrystream = jar.getInputStream(entry);
                        // The input entry object is reused, so its name carries over.
                        outputStream.putNextEntry(entry);
                        int len;
                        // Copies the entry's data in chunks until read returns -1.
                        while ((len = entrystream.read(buffer)) != -1) {
                            outputStream.write(buffer, 0, len);
                        }
                    }
                }
            } catch (Exception e){
                System.out.println(e);
                // The failure is printed and rethrown; the finally blocks close the output stream
                // and then the input jar.
                throw e;
            } finally {
                outputStream.close();
            }
        }finally {
            jar.close();
        }
    }
}
