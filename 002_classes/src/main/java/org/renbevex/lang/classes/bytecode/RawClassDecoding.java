/*
 * Decodes a Java class file held in memory, without loading it into the JVM, into plain fields:
 * the version, the constant pool, the access flags, the class, super and interface names, field
 * and method summaries, and the type names of the class's runtime-visible annotations. Each
 * constructor first gets the bytes (as given, or read from a path, File or stream) and then calls
 * init, which reads the format front to back with one java.nio.ByteBuffer cursor. Because reads
 * are purely sequential, their order must match the class-file layout exactly. The getters only
 * return state decoded once, up front. The inner Field, Method and Constant types hold per-entry
 * data, and an anonymous AnnotationScanner walks annotation element values recursively.
 */
package org.renbevex.lang.classes.bytecode;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.renbevex.io.ByteBuffer;

/**
 * This class only purpose is to extract data from a raw class (in the java class file format), it doesn't allow
 * to modify the content.
 * <p/>
 * It serve the purpose to obtain high level information about a class without loading it in the JVM
 * like its binary name, its super class, its interfaces, etc...
 */
public class RawClassDecoding {

    /**
     * The byte[] constructor stores the caller's array itself, and getRawData hands back this same
     * reference.
     */
    final byte[] buffer;
    int major;
    int minor;
    /**
     * Slot i holds class-file entry i+1, because the format numbers pool entries from 1; every
     * lookup in init therefore subtracts 1. The second slot of a Long or Double entry stays null.
     */
    Constant[] constantPool = null;
    int access;
    String[] interfacePool = null;
    Field[] fieldPool = null;
    Method[] methodPool = null;
    /**
     * Starts as an empty array so that getAnnotations and printDebug see zero annotations when the
     * class has no RuntimeVisibleAnnotations attribute.
     */
    String[] runtimeAnnotationPool = new String[0];
    String binaryName = null;
    /**
     * Stays null when the super-class lookup in init fails; for example, a super_class index of 0
     * makes constantPool[-1] throw, and that exception is swallowed.
     */
    String superName = null;


    /**
     * Read a class from a byte array
     *
     * @param bytecode
     * @throws ClassFormatError
     * @throws NullPointerException
     */
    public RawClassDecoding(byte[] bytecode) throws ClassFormatError, NullPointerException {
        // A null array is not rejected here; init throws the NullPointerException.
        this.buffer = bytecode;
        init();
    }

    /**
     * Read a class from a file
     *
     * @param path
     * @throws ClassFormatError
     * @throws NullPointerException
     * @throws FileNotFoundException
     * @throws IOException
     */
    public RawClassDecoding(String path) throws ClassFormatError, NullPointerException, FileNotFoundException, IOException {
        // The stream is closed in the finally block even when init throws ClassFormatError.
        InputStream is = new FileInputStream(path);
        try {
            // This ByteBuffer is the project's own class, not java.nio's; its result is taken as a
            // byte array before decoding begins.
            buffer = ByteBuffer.wrap(is, -1).copy();
            init();
        } finally {
            is.close();
        }
    }

    /**
     * Read a class from a file
     *
     * @param file
     * @throws FileNotFoundException
     * @throws IOException
     */
    public RawClassDecoding(File file) throws FileNotFoundException, IOException {
        InputStream is = new FileInputStream(file);
        try {
            buffer = ByteBuffer.wrap(is, -1).copy();
            init();
        } finally {
            is.close();
        }
    }

    /**
     * Read a class from a stream
     *
     * @param in
     * @throws ClassFormatError
     * @throws NullPointerException
     * @throws IOException
     */
    public RawClassDecoding(InputStream in) throws ClassFormatError, NullPointerException, IOException {
        // Unlike the path and File constructors, this one never closes the stream, so the caller
        // keeps ownership of it.
        buffer = ByteBuffer.wrap(in, -1).copy();
        init();
    }

    /**
     * Initialize the data (start the decoding)
     *
     * @throws ClassFormatError
     * @throws NullPointerException
     */
    private void init() throws ClassFormatError, NullPointerException {
        if (buffer == null) throw new NullPointerException();
        try {
            // A java.nio.ByteBuffer is big-endian by default, which matches the class-file format,
            // so no order needs setting.
            java.nio.ByteBuffer buff = java.nio.ByteBuffer.wrap(buffer);

            int magic = buff.getInt();
            if (magic != 0xCAFEBABE)
                throw new ClassFormatError("Magic number doesn't match");

            // In the format, minor_version comes before major_version.
            minor = buff.getShort();
            major = buff.getShort();
            short constantPoolCount = buff.getShort();
            // constant_pool_count is one more than the number of entries; a count of 20 gives an
            // array of 19 slots for entries 1 to 19.
            constantPool = new Constant[constantPoolCount - 1];
            Charset charset = Charset.forName("UTF-8");

            for (int i = 0; i < constantPoolCount - 1; i++) {
                Object data;
                Object data2 = null;
                boolean jumpIndex = false;
                // The tag decides how many bytes follow; an unknown tag stops decoding at once
                // with ClassFormatError.
                byte tag = buff.get();
                switch (tag) {
                    case 1: /* CONSTANT_UTF8  */
                        // A UTF8 entry is a u2 byte length followed by that many bytes.
                        byte[] bytearray = new byte[buff.getShort()];
                        buff.get(bytearray);
                        data = new String(bytearray, charset);
                        break;
                    case 3: /* CONSTANT_INTEGER */
                        data = new Integer(buff.getInt());
                        break;
                    case 4: /* CONSTANT_FLOAT */
                        data = new Float(buff.getFloat());
                        break;
                    // The format counts Long and Double as two pool entries, so a Long at entry 5
                    // (slot 4) means the next entry read is entry 7 (slot 6).
                    case 5: /* CONSTANT_LONG */
                        data = new Long(buff.getLong());
                        // double entry in the pool
                        jumpIndex = true;
                        break;
                    case 6: /* CONSTANT_DOUBLE */
                        data = new Double(buff.getDouble());
                        // double entry in the pool
                        jumpIndex = true;
                        break;
                    // The data of a Class constant is not the name itself but the index of the
                    // UTF8 entry that holds it.
                    case 7: /* CONSTANT_CLASS */
                        data = new Short(buff.getShort());
                        // nameIndex
                        break;
                    // Each of these four tags carries a single u2 index.
                    case 8: /* CONSTANT_STRING */
                    case 16: /* CONSTANT_METHODTYPE */
                    case 19: /* CONSTANT_MODULE */
                    case 20: /* CONSTANT_PACKAGE */
                        data = new Short(buff.getShort());
                        // stringIndex
                        break;
                    // All five of these tags carry two u2 values, stored as data and data2.
                    case 9: /* CONSTANT_FIELDREF */
                    case 10: /* CONSTANT_METHODREF */
                    case 11: /* CONSTANT_INTERFACEMETHODREF */
                    case 17: /* CONSTANT_DYNAMIC */
                    case 18: /* CONSTANT_INVOKEDYNAMIC */
                        data = new Short(buff.getShort());
                        // classIndex
                        data2 = new Short(buff.getShort());
                        // nameAndTypeIndex
                        break;
                    case 12: /* CONSTANT_NAMEANDTYPE */
                        data = new Short(buff.getShort());
                        // nameIndex
                        data2 = new Short(buff.getShort());
                        // descriptorIndex
                        break;
                    // A method handle is a one-byte kind followed by a u2 index.
                    case 15: /* CONSTANT_METHODHANDLE */
                        data = new Byte(buff.get());
                        // referenceKind
                        data2 = new Short(buff.getShort());
                        // referenceIndex
                        break;
                    default:
                        throw new ClassFormatError("found invalid code while parsing constant pool ");
                }
                constantPool[i] = new Constant(tag, data, data2);
                // This extra step, together with the loop's own i++, advances two slots and keeps
                // later indices aligned with the file's numbering.
                if (jumpIndex) i++;
            }

            access = buff.getShort();

            // this_class needs two lookups: entry 7 (slot 6) might hold Short 20, and entry 20
            // (slot 19) would then hold "com/x/Foo", which becomes "com.x.Foo".
            short thisIndex = buff.getShort();
            binaryName = (String) constantPool[((Short) constantPool[thisIndex - 1].data).intValue() - 1].data;
            // .class notation to binary notation
            binaryName = binaryName.replace('/', '.');

            // getShort runs before anything that can throw, so even when the lookup fails the
            // cursor has consumed the two bytes, and the interface count is read from the right
            // place. Any exception here is swallowed.
            try {
                short superIndex = buff.getShort();
                superName = (String) constantPool[((Short) constantPool[superIndex - 1].data).intValue() - 1].data;
                // .class notation to binary notation
                superName = superName.replace('/', '.');
            } catch (Exception ex) {
                // no super class (java.lang.Object)
            }

            // Each interface entry is a u2 index of a Class constant, resolved by the same
            // two-step lookup as this_class.
            short interfaceCount = buff.getShort();
            interfacePool = new String[interfaceCount];
            for (int i = 0; i < interfaceCount; i++) {
                short next = buff.getShort();
                // .class notation to binary notation, as for binaryName and superName
                interfacePool[i] = ((String) constantPool[((Short) constantPool[next - 1].data).intValue() - 1].data).replace('/', '.');
            }

            // Java evaluates constructor arguments left to right, so the four reads consume
            // access, name index, descriptor index and attribute count in the same order as the
            // file lays them out.
            short fieldCount = buff.getShort();
            fieldPool = new Field[fieldCount];
            for (short i = 0; i < fieldCount; i++) {
                fieldPool[i] = new Field(buff.getShort(),
                        (String) constantPool[buff.getShort() - 1].data,
                        (String) constantPool[buff.getShort() - 1].data,
                        buff.getShort());
                // Only each attribute's name is kept; the attribute array was sized by the count
                // read just above.
                for (short y = 0; y < fieldPool[i].attribute.length; y++) {
                    fieldPool[i].attribute[y] = (String) constantPool[buff.getShort() - 1].data;
                    int attLen = buff.getInt();
                    // .. skip
                    buff.position(buff.position() + attLen);
                }
            }

            // method_info has the same layout as field_info, so methods are read the same way;
            // bodies such as Code attributes are skipped by length.
            short methodCount = buff.getShort();
            methodPool = new Method[methodCount];
            for (short i = 0; i < methodCount; i++) {
                methodPool[i] = new Method(buff.getShort(),
                        (String) constantPool[buff.getShort() - 1].data,
                        (String) constantPool[buff.getShort() - 1].data,
                        buff.getShort());
                for (short y = 0; y < methodPool[i].attribute.length; y++) {
                    methodPool[i].attribute[y] = (String) constantPool[buff.getShort() - 1].data;
                    int attLen = buff.getInt();
                    // .. skip
                    buff.position(buff.position() + attLen);
                }
            }

            // Class-level attributes are read last. Only RuntimeVisibleAnnotations is decoded; all
            // others are skipped.
            short attributeCount = buff.getShort();
            for (short i = 0; i < attributeCount; i++) {
                String attributeName = (String) constantPool[buff.getShort() - 1].data;
                if (attributeName.compareTo("RuntimeVisibleAnnotations") == 0) {
                    // The u4 length is read and dropped, because walking the annotations consumes
                    // exactly their bytes.
                    buff.getInt();
                    short annotCount = buff.getShort();

                    final List<String> annotations = new ArrayList<String>(annotCount);

                    // Any exception while walking ends the loop silently. Names added before the
                    // failure are kept, and the remaining annotations are not read.
                    try {
                        for (short y = 0; y < annotCount; y++) {
                            // A new scanner is made for each top-level annotation and entered with
                            // loop false, so its type name is recorded.
                            new AnnotationScanner() {
                                public void advance(boolean loop) {
                                    // type_index points straight at a UTF8 descriptor rather than
                                    // a Class constant, so a single lookup suffices.
                                    short typeIndex = buff.getShort();
                                    // Only top-level annotation types are recorded; nested
                                    // annotations pass true.
                                    if (!loop) {
                                        String value = (String) constantPool[typeIndex - 1].data;
                                        value = value.replace('/', '.');
                                        // Turns a field descriptor such as "Lcom/x/Foo;" into
                                        // "com.x.Foo": the leading L and the trailing semicolon
                                        // are dropped.
                                        value = value.substring(1, value.length() - 1);
                                        annotations.add(value);
                                    }
                                    // Each pair is a u2 name index followed by one element_value,
                                    // whose size depends on its tag.
                                    short pairCount = buff.getShort();
                                    for (short j = 0; j < pairCount; j++) {
                                        buff.getShort(); // element_name_index
                                        advanceElementValue();
                                    }
                                }


                                // Reads one tag byte and then exactly the bytes of that
                                // element_value, so the cursor lands at the start of the next
                                // pair.
                                public void advanceElementValue() {
                                    char c = (char) buff.get();
                                    switch (c) {
                                        // Primitive constants and strings each carry one u2 index
                                        // into the constant pool.
                                        case 'B':
                                        case 'C':
                                        case 'D':
                                        case 'F':
                                        case 'I':
                                        case 'J':
                                        case 'S':
                                        case 'Z':
                                        case 's': {
                                            buff.getShort();
                                            // const_value_index
                                            break;
                                        }
                                        // An enum value is two u2 indices, consumed here as one u4
                                        // read.
                                        case 'e': {
                                            buff.getInt();
                                            // type_name_index
                                            // const_name_index
                                            break;
                                        }
                                        case 'c': {
                                            buff.getShort(); //class_info_index
                                            break;
                                        }
                                        case '@': {
                                            // Recursing with true walks the nested annotation's
                                            // pairs but keeps its type out of the list.
                                            advance(true);
                                            // nested annotation
                                            break;
                                        }
                                        case '[': {
                                            // An array is a u2 count followed by that many element
                                            // values; for example, two int values take 2 + 2 × (1
                                            // + 2) = 8 bytes after the tag.
                                            int num_values = buff.getShort();
                                            for (int j = 0; j < num_values; j++) {
                                                advanceElementValue();
                                            }
                                            // nested element values
                                            break;
                                        }
                                        default: {
                                            // Any other tag is treated as carrying a single u2.
                                            buff.getShort();
                                            break;
                                        }
                                    }
                                }
                            }.advance(false);
                        }
                    } catch (Exception e) {
                    }

                    // When the walk stopped early, this holds only the names collected before it
                    // stopped.
                    runtimeAnnotationPool = annotations.toArray(new String[0]);

                    // decoding stops once the annotations are read
                    return;
                } else {
                    // Attributes other than RuntimeVisibleAnnotations are skipped using their u4
                    // length.
                    int attributeLength = buff.getInt();
                    // skip ..
                    buff.position(buff.position() + attributeLength);
                }
            }

        } catch (IndexOutOfBoundsException | java.nio.BufferUnderflowException | IllegalArgumentException e) {
            // A read or a skip past the end of the data
            e.printStackTrace();
            // The caught exception is printed but not chained, so callers see a bare
            // ClassFormatError. Exceptions of other types, such as a ClassCastException from a
            // pool entry of an unexpected type, propagate unchanged.
            throw new ClassFormatError();
        }
    }

    /**
     * @return the raw class data
     */
    public byte[] getRawData() {
        // Returns the same array that init decoded, not a copy.
        return buffer;
    }

    /**
     * @return the version
     */
    public int getMinorVersion() {
        return minor;
    }

    /**
     * @return the version
     */
    public int getMajorVersion() {
        return major;
    }

    /**
     * @return the access flag of the class
     */
    public int getAccess() {
        return access;
    }

    /**
     * @return the class binaryName
     */
    public String getBinaryClassName() {
        return binaryName;
    }

    /**
     * @return the super class binaryName, null if no super class
     */
    public String getSuperName() {
        // Null when the super-class lookup in init failed, as it does for a super_class index of
        // 0.
        return superName;
    }

    /**
     * @return the interface list
     */
    public String[] getInterfaces() {
        // The internal array is returned, so a caller's changes to it are visible to later calls.
        return interfacePool;
    }

    /**
     * @return the runtime annotation list
     */
    public String[] getAnnotations() {
        // Empty when the class has no RuntimeVisibleAnnotations attribute.
        return runtimeAnnotationPool;
    }

    /**
     * @return the field list
     */
    public Field[] getFields() {
        return fieldPool;
    }

    /**
     * @return the method list
     */
    public Method[] getMethods() {
        return methodPool;
    }

    /**
     * Represent a field in a class
     */
    public class Field {
        /**
         * As an inner, non-static class, every Field holds a reference to the decoder that created
         * it.
         */
        final short access;
        final String name;
        final String description;
        /**
         * The constructor only allocates this array; init fills in the names afterwards.
         */
        final String[] attribute;

        Field(short access, String name, String description, short attributeCount) {
            this.access = access;
            this.name = name;
            this.description = description;
            this.attribute = new String[attributeCount];
        }

        /**
         * @return the access flags definition
         */
        public short getAccess() {
            return access;
        }

        /**
         * @return the name of the field
         */
        public String getName() {
            return name;
        }

        /**
         * @return the descriptor of the field
         */
        public String getDescription() {
            return description;
        }

        /**
         * @return the list of attribute
         */
        public String[] getAttribute() {
            return attribute;
        }

        /**
         * The attribute names are left out of this text.
         */
        public String toString() {
            return "Field{" +
                    "access=" + access +
                    ", name=" + name +
                    ", description=" + description +
                    '}';
        }
    }

    /**
     * Representation of a constant
     */
    protected class Constant {
        /**
         * data and optional depend on the tag in code: a String for UTF8, a boxed number for
         * numeric constants, and Short indices (or a Byte kind) for references.
         */
        final byte code;
        final Object data;
        final Object optional;

        public Constant(byte code, Object data) {
            this.code = code;
            this.data = data;
            this.optional = null;
        }

        /**
         * init always uses this constructor and passes null for optional when the tag has only one
         * value.
         */
        public Constant(byte code, Object data, Object optional) {
            this.code = code;
            this.data = data;
            this.optional = optional;
        }

        public String toString() {
            return "Constant{" +
                    "code=" + code +
                    ", data=" + data +
                    ", optional=" + optional +
                    '}';
        }
    }


    /**
     * Representation of a method
     */
    public class Method {
        final short access;
        final String name;
        final String description;
        /**
         * Unlike Field's, this reference is not final, although init fills it the same way after
         * construction.
         */
        String[] attribute;

        Method(short access, String name, String description, short attributeCount) {
            this.access = access;
            this.name = name;
            this.description = description;
            this.attribute = new String[attributeCount];
        }

        /**
         * @return the access flags definition
         */
        public short getAccess() {
            return access;
        }

        /**
         * @return the name of the method
         */
        public String getName() {
            return name;
        }

        /**
         * @return the descriptor of the method
         */
        public String getDescription() {
            return description;
        }

        /**
         * @return the list of attribute
         */
        public String[] getAttribute() {
            return attribute;
        }

        public String toString() {
            return "Method{" +
                    "access=" + access +
                    ", name=" + name +
                    ", description=" + description +
                    '}';
        }
    }

    /**
     * Helper scanner for Annotation decoding
     */
    private interface AnnotationScanner {
        /**
         * Reads one annotation structure; loop is true for nested annotations, whose type names
         * are not recorded.
         */
        public void advance(boolean loop);


        /**
         * Reads one element_value, recursing for nested annotations and arrays.
         */
        public void advanceElementValue();
    }

    /**
     * Print some debug information about the class
     */
    public void printDebug() {
        // Every array printed here is assigned before init can return normally, so on any
        // constructed instance these loops see non-null arrays.
        System.out.println("*************************************");
        System.out.println("Binary name : " + binaryName);
        System.out.println("Super binary name: " + superName);
        System.out.println("access : " + access);
        System.out.println("major : " + major);
        System.out.println("minor : " + minor);
        System.out.println("\nInterface list (count " + interfacePool.length + ')');
        for (int i = 0; i < interfacePool.length; i++) {
            System.out.println("    " + interfacePool[i]);
        }
        System.out.println("\nClass annotation (count " + runtimeAnnotationPool.length + ')');
        for (int i = 0; i < runtimeAnnotationPool.length; i++) {
            System.out.println("    " + runtimeAnnotationPool[i]);
        }
        System.out.println("\nField list (count " + fieldPool.length + ')');
        for (int i = 0; i < fieldPool.length; i++) {
            System.out.println("    " + fieldPool[i].name + " description:{ " + fieldPool[i].description + " }");
            for (int y = 0; y < fieldPool[i].attribute.length; y++) {
                System.out.println("        att : " + fieldPool[i].attribute[y]);
            }
        }
        System.out.println("\nMethod list (count " + methodPool.length + ')');
        for (int i = 0; i < methodPool.length; i++) {
            System.out.println("    " + methodPool[i].name + " description:{ " + methodPool[i].description + " }");
            for (int y = 0; y < methodPool[i].attribute.length; y++) {
                System.out.println("        att : " + methodPool[i].attribute[y]);
            }
        }
        System.out.println("*************************************");
    }

    /**
     * Summarises only the scalar fields; the pools are left out.
     */
    public String toString() {
        return "RawClassDecoding{" +
                "binaryName=" + binaryName +
                ", superName=" + superName +
                ", major=" + major +
                ", minor=" + minor +
                ", access=" + access +
                '}';
    }


}
