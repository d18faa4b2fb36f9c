/*
 * Runs a script file of edit commands against a shared DataSet, one command per line, by splitting
 * each line on single spaces and switching on the first token. Class, interface and package
 * commands pass the next token to the class or package modifier. Member commands read the class
 * name and member from the following tokens, or rebuild the rest of the line to cut out bracketed
 * or parenthesised text, and body commands also read a named file whose lines are joined with
 * "\n". A Javassist exception is printed and the next line still runs, but a missing token, a
 * missing '[' or an unreadable file throws and ends the run.
 */
import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;

import javassist.CannotCompileException;
import javassist.NotFoundException;

public class ScriptHandler {
	/**
	 * Opened on the script path by each runscript call and read until it has no more lines.
	 */
	Scanner scanner;
	ClassModifier classModifier;
	PackageModifier packageModifier;
	MethodModifier methodModifier;
	FieldModifier fieldModifier;
	ConstructorModifier constructorModifier;
	String line;
	List<String> listfromstring;
	/**
	 * Reused by every body command to read its body file, then closed before the modifier is
	 * called.
	 */
	Scanner bodymethodscanner;
	

	/**
	 * All five modifiers are built over the same DataSet instance passed in here.
	 */
	public ScriptHandler(DataSet dataSet) {
		this.classModifier = new ClassModifier(dataSet);
		this.packageModifier = new PackageModifier(dataSet);
		this.methodModifier = new MethodModifier(dataSet);
		this.fieldModifier = new FieldModifier(dataSet);
		this.constructorModifier = new ConstructorModifier(dataSet);
	}

	public void runscript(String script, String input) throws IOException {
		scanner = new Scanner(new File(script));
		while (scanner.hasNextLine()) {
				line = scanner.nextLine();
				// Splitting on a single space keeps empty tokens: "add-class  Foo" gives
				// ["add-class", "", "Foo"], so the name read next is "". A blank line gives [""],
				// which matches no case and is skipped.
				listfromstring = Arrays.asList(line.split(" "));
				String body = "";
				
				// A first token that matches no case falls through the switch, and the line is
				// ignored.
				switch (listfromstring.get(0)) {
				case "add-class":
					// Because the keyword is token 0, indexOf returns 0 and this reads token 1; a
					// line with no name throws IndexOutOfBoundsException.
					classModifier.addclass(listfromstring.get(listfromstring.indexOf("add-class") + 1));
					break;
				
				case "remove-class":
					classModifier.deleteclass(listfromstring.get(listfromstring.indexOf("remove-class") + 1));
					break;
					
				case "remove-interface":
					// An interface is removed through the same deleteclass call as a class.
					classModifier.deleteclass(listfromstring.get(listfromstring.indexOf("remove-interface") + 1));
					break;

				case "add-interface":
					classModifier.addinterface(listfromstring.get(listfromstring.indexOf("add-interface") + 1));
					break;

				case "add-package":
					packageModifier.addpackage(listfromstring.get(listfromstring.indexOf("add-package") + 1));
					break;

				case "remove-package":
					packageModifier.deletepackage(listfromstring.get(listfromstring.indexOf("remove-package") + 1));
					break;
					
				case "add-method":
					// remaining tokens form "ClassName[method source]"
					String secondargument = "";
					// Joining the tokens again with a leading space restores spaces inside the
					// brackets. "add-method Foo[public void m() {}]" becomes " Foo[public void m()
					// {}]", giving class "Foo" and source "public void m() {}". The source ends at
					// the first ']', and a line without '[' makes substring throw.
					for(int i = 1; i < listfromstring.size(); i++){
						secondargument = secondargument + " " + listfromstring.get(i);
					}
					String classname = secondargument.substring(1, secondargument.indexOf('['));
					String method = secondargument.substring(secondargument.indexOf('[')+1,secondargument.indexOf(']'));
					
					try {
						methodModifier.addmethod(method, classname);
					} catch (CannotCompileException e) {
						e.printStackTrace();
					} catch (NotFoundException e) {
						e.printStackTrace();
					}
					break;

				case "remove-method":
					try {
						// The method name (token 2) goes first and the class name (token 1)
						// second, so the line reads "remove-method Class method".
						methodModifier.deletemethod(listfromstring.get(listfromstring.indexOf("remove-method") + 2), listfromstring.get(listfromstring.indexOf("remove-method") + 1));
					} catch (NotFoundException e) {
						e.printStackTrace();
					}
					break;

				case "set-method-body":
					body = "";
					// Token 3 is a file path; the file's lines are joined with line breaks.
					bodymethodscanner = new Scanner(
							new File(listfromstring.get(listfromstring.indexOf("set-method-body") + 3)));
					while (bodymethodscanner.hasNextLine()) {
						body = body + bodymethodscanner.nextLine() + "\n";
					}
					bodymethodscanner.close();
					try {
						// The layout is "set-method-body Class method bodyfile"; the method name
						// is passed before the class.
						methodModifier.setbody(listfromstring.get(listfromstring.indexOf("set-method-body") + 2),
								listfromstring.get(listfromstring.indexOf("set-method-body") + 1), body);
					} catch (NotFoundException e) {
						e.printStackTrace();
					} catch (CannotCompileException e) {
						e.printStackTrace();
					}
					break;

				case "add-before-method":
					body = "";
					bodymethodscanner = new Scanner(
							new File(listfromstring.get(listfromstring.indexOf("add-before-method") + 3)));
					while (bodymethodscanner.hasNextLine()) {
						body = body + bodymethodscanner.nextLine() + "\n";
					}
					bodymethodscanner.close();
					try {
						// The same "Class method bodyfile" layout is used, and the file text is
						// handed on as the code to put at the method's start.
						methodModifier.setmethodbeginning(listfromstring.get(listfromstring.indexOf("add-before-method") + 2),listfromstring.get(listfromstring.indexOf("add-before-method") + 1),body);
					} catch (NotFoundException e) {
						e.printStackTrace();
					} catch (CannotCompileException e) {
						e.printStackTrace();
					} 
					break;
				case "add-after-method":
					body = "";
					bodymethodscanner = new Scanner(new File(listfromstring.get(listfromstring.indexOf("add-after-method") + 3)));
					while (bodymethodscanner.hasNextLine()) {
						body = body+bodymethodscanner.nextLine() + "\n";
					}
					bodymethodscanner.close();
					try {
						// The file text is handed on as the code to put at the method's end, with
						// the same token order as add-before-method.
						methodModifier.setmethodend(listfromstring.get(listfromstring.indexOf("add-after-method") + 2),listfromstring.get(listfromstring.indexOf("add-after-method") + 1),body);
					} catch (NotFoundException e) {
						e.printStackTrace();
					} catch (CannotCompileException e) {
						e.printStackTrace();
					}
					break;
					
				case "add-field":
					String secondargument1 = "";
					for(int i = 1; i < listfromstring.size(); i++){
						secondargument1 = secondargument1 + " " + listfromstring.get(i);
					}
					// Parsed like add-method: the class comes before '[' and the field source runs
					// to the first ']'.
					String classname1 = secondargument1.substring(1, secondargument1.indexOf('['));
					String field = secondargument1.substring(secondargument1.indexOf('[')+1,secondargument1.indexOf(']'));
					
					try {
						fieldModifier.addfield(field, classname1);
					} catch (NotFoundException e) {
						e.printStackTrace();
					} catch (CannotCompileException e) {
						e.printStackTrace();
					}
					break;
					
				case "remove-field":
					try {
						// The line reads "remove-field Class field", and the field name is passed
						// first.
						fieldModifier.deletefield(listfromstring.get(listfromstring.indexOf("remove-field") + 2), listfromstring.get(listfromstring.indexOf("remove-field") + 1));
					} catch (NotFoundException e) {
						e.printStackTrace();
					}
					break;	
					
				case "add-constructor":
					String secondargument2 = "";
					for(int i = 1; i < listfromstring.size(); i++){
						secondargument2 = secondargument2 + " " + listfromstring.get(i);
					}
					String classname2 = secondargument2.substring(1, secondargument2.indexOf('['));
					String arguments = secondargument2.substring(secondargument2.indexOf('[')+1,secondargument2.indexOf(']'));
					
					try {
						// Unlike addmethod and addfield, the class name comes first here, followed
						// by the text inside the brackets.
						constructorModifier.addconstructor(classname2, arguments);
					} catch (NotFoundException e) {
						e.printStackTrace();
					} catch (CannotCompileException e) {
						e.printStackTrace();
					}
					break;
						
				case "remove-constructor":
					// remaining tokens form "ClassName(parameters)"
					String secondargument3 = "";
					for(int i = 1; i < listfromstring.size(); i++){
						secondargument3 = secondargument3 + " " + listfromstring.get(i);
					}
					// For "remove-constructor Foo(int a)" the rebuilt text is " Foo(int a)".
					// classname3 is "Foo", and constrname keeps the whole signature "Foo(int a)",
					// because it only drops the leading space.
					String classname3 = secondargument3.substring(1,secondargument3.indexOf('('));
					String constrname = secondargument3.substring(1);
					
					try {
						constructorModifier.deleteconstructor(classname3, constrname);
					} catch (NotFoundException e) {
						e.printStackTrace();
					}
					break;
				
				case "set-constructor-body":
					String secondargument4 = "";
					String constrname1 = "";
					for(int i = 1; i < listfromstring.size(); i++){
						secondargument4 = secondargument4 + " " + listfromstring.get(i);
					}
					String classname4 = secondargument4.substring(1,secondargument4.indexOf('('));
					// The signature runs through the first ')' inclusive, so "Foo(int a) b.txt"
					// gives "Foo(int a)".
					constrname1 = secondargument4.substring(1,secondargument4.indexOf(')')+1);
					
					// The body file is the text after the first ')', even when the signature holds
					// spaces, as in "Foo(int a) body.txt".
					bodymethodscanner =  new Scanner(new File (secondargument4.substring(secondargument4.indexOf(')')+1).trim()));
					body = "";
					while(bodymethodscanner.hasNextLine()){
						body = body + bodymethodscanner.nextLine() + "\n";
					}
					bodymethodscanner.close();
					
					try {
						constructorModifier.setconstructorbody(classname4, constrname1,body);
					} catch (NotFoundException e) {
						e.printStackTrace();
					} catch (CannotCompileException e) {
						e.printStackTrace();
					}
					break;
								
				}				
			}
			// This is reached only after every line has run.
			scanner.close();
		}
}
