/*
 * Registers access checks for file I/O, keyed by class name, into the map it is given: stream
 * constructors, many `java.io.File` methods, and the `RandomAccessFile` and `ZipFile`
 * constructors. Each patch first asks `Sandbox` in `requiresStackCheck` whether a read, write or
 * delete check is needed. Only then does `invokePatch` get a path from the receiver or the first
 * argument and call the matching `SecurityManager` check with the captured stack. Constructor
 * patches use the no-argument constructor, which leaves the method name null. Method patches come
 * from small factories, one for each kind of check.
 */
package ro.dalvetec.security.agent.patches;

import java.io.File;
import java.io.FileDescriptor;
import java.util.Arrays;
import java.util.Map;
import java.util.zip.ZipFile;

import ro.dalvetec.security.Sandbox;

/**
 * Patches for the {@code java.io} File I/O surface: {@link java.io.FileInputStream}, {@link java.io.FileOutputStream},
 * {@link java.io.File}, {@link java.io.RandomAccessFile} and {@link java.util.zip.ZipFile}.
 */
public class FilePatches {
    /**
     * First-parameter types accepted by the stream constructor patches.
     */
    private static final Class<?>[] TARGET_PARAMETERS = new Class<?>[] { File.class, FileDescriptor.class };

    /** Populates the file-I/O patch registry. */
    public static void registerPatches(Map<String, InstrumentationPatch[]> classToPatches) {
        // The no-argument `InstrumentationPatch` constructor leaves the method name null, so this
        // patch matches only `"<init>"`. It runs only while `Sandbox.needsWriteCheck()` is true.
        classToPatches.put(
                "java.io.FileOutputStream",
                new InstrumentationPatch[]{new InstrumentationPatch() {
                    @Override
                    public boolean requiresStackCheck(Object thisObject, Object[] arguments) {
                        return Sandbox.needsWriteCheck();
                    }

                    // Reports the shared File/FileDescriptor array as the accepted first-parameter
                    // types of the patched constructor.
                    @Override
                    public Class<?>[] getFirstParameterTypes() {
                        return TARGET_PARAMETERS;
                    }

                    @Override
                    public void invokePatch(ro.dalvetec.original.jre.security.SecurityManager sm, StackTraceElement[] stack,
                            Object thisObject, Object[] arguments) {
                        // A `File` is checked by `getPath()`, which is the path as given and not
                        // made absolute. A `FileDescriptor` goes to the descriptor overload of
                        // `checkWrite`. Any other first argument falls through with no check here.
                        if (arguments[0] instanceof File) {
                            File file = (File) arguments[0];
                            String name = file != null ? file.getPath() : null;
                            sm.checkWrite(stack, name);
                        } else if (arguments[0] instanceof FileDescriptor) {
                            sm.checkWrite(stack, (FileDescriptor) arguments[0]);
                        }
                    }
                }});

        // Mirrors the output-stream patch, but it is gated by the read flag and calls `checkRead`.
        classToPatches.put(
                "java.io.FileInputStream",
                new InstrumentationPatch[]{new InstrumentationPatch(){
                    @Override
                    public boolean requiresStackCheck(Object thisObject, Object[] arguments) {
                        return Sandbox.needsReadCheck();
                    }

                    @Override
                    public Class<?>[] getFirstParameterTypes() {
                        return TARGET_PARAMETERS;
                    }

                    @Override
                    public void invokePatch(ro.dalvetec.original.jre.security.SecurityManager sm, StackTraceElement[] stack,
                            Object thisObject, Object[] arguments) {
                        if (arguments[0] instanceof File) {
                            File file = (File) arguments[0];
                            String name = file != null ? file.getPath() : null;
                            sm.checkRead(stack, name);
                        } else if (arguments[0] instanceof FileDescriptor) {
                            sm.checkRead(stack, (FileDescriptor) arguments[0]);
                        }
                    }
                }});

        // Each entry matches exactly one method name, because `matches` compares names with
        // `equals`. Calls to `File` methods not listed here pass with no check. Queries such as
        // `canWrite` are grouped by the kind of access they are checked as, not by whether they
        // change the file.
        classToPatches.put(
                "java.io.File",
                new InstrumentationPatch[] {

                // reads
                createFileReadPatch("canRead"),
                createFileReadPatch("exists"),
                createFileReadPatch("isFile"),
                createFileReadPatch("lastModified"),
                createFileReadPatch("length"),
                createFileReadPatch("isHidden"),
                createFileReadPatch("isDirectory"),
                createFileReadPatch("normalizedList"),

                // writes
                createFileWritePatch("canWrite"),
                createFileWritePatch("createNewFile"),
                createFileWritePatch("mkdir"),
                createFileWritePatch("setLastModified"),
                createFileWritePatch("setReadOnly"),
                createFileWritePatch("setWritable"),
                createFileWritePatch("setReadable"),
                createFileWritePatch("setExecutable"),

                // space information
                createFileSpacePatch("getTotalSpace"),
                createFileSpacePatch("getFreeSpace"),
                createFileSpacePatch("getUsableSpace"),
                createFileRenamePatch(),

                // delete
                createFileDeletePatch("delete"),
                createFileDeletePatch("deleteOnExit"),
                });

        // One constructor can need both checks, so the gate opens when either the read flag or the
        // write flag is set.
        classToPatches.put(
                "java.io.RandomAccessFile",
                new InstrumentationPatch[]{
                    new InstrumentationPatch(){

                        @Override
                        public boolean requiresStackCheck(Object thisObject, Object[] arguments) {
                            return Sandbox.needsReadCheck() || Sandbox.needsWriteCheck();
                        }

                        @Override
                        public void invokePatch(ro.dalvetec.original.jre.security.SecurityManager sm,
                                StackTraceElement[] stack, Object thisObject, Object[] arguments) {
                            // With no arguments there is no path to check.
                            if(arguments == null || arguments.length == 0) {
                                return;
                            }

                            String name = null;
                            // The path comes from a `File` or a `String` first argument. Anything
                            // else leaves `name` null, and the patch returns without checking.
                            if(arguments[0] instanceof File) {
                                name = ((File)arguments[0]).getPath();
                            }
                            else if(arguments[0] instanceof String) {
                                name = (String)arguments[0];
                            }
                            if(name == null) {
                                return;
                            }

                            // The read check runs first. If it throws, the write check is never
                            // reached.
                            sm.checkRead(stack, name);

                            // the second parameter is optional and "r" by default
                            String mode = arguments.length >= 2 && arguments[1] instanceof String ? (String)arguments[1] : "r";
                            // Any mode containing `'w'` adds a write check. For example,
                            // `("data.bin", "rw")` checks read and then write on `data.bin`, while
                            // `("data.bin", "r")` or a missing mode checks only read.
                            if(mode.indexOf('w') >= 0) {
                                sm.checkWrite(stack, name);
                            }
                        }} });

        // The gate opens when a read check or a delete check may be needed.
        classToPatches.put(
                "java.util.zip.ZipFile",
                new InstrumentationPatch[]{
                    new InstrumentationPatch(){

                        @Override
                        public boolean requiresStackCheck(Object thisObject, Object[] arguments) {
                            return Sandbox.needsReadCheck() || Sandbox.needsDeleteCheck();
                        }

                        @Override
                        public void invokePatch(ro.dalvetec.original.jre.security.SecurityManager sm,
                                StackTraceElement[] stack, Object thisObject, Object[] arguments) {
                            if(arguments == null || arguments.length == 0) {
                                return;
                            }

                            String name = null;
                            if(arguments[0] instanceof File) {
                                name = ((File)arguments[0]).getPath();
                            }
                            else if(arguments[0] instanceof String) {
                                name = (String)arguments[0];
                            }
                            if(name == null) {
                                return;
                            }

                            // A read check always runs. A delete check is added only when the
                            // `Integer` mode has the `ZipFile.OPEN_DELETE` bit. So `OPEN_READ |
                            // OPEN_DELETE` checks read and then delete, and plain `OPEN_READ`
                            // checks read only.
                            sm.checkRead(stack, name);

                            // the optional second parameter is the open mode
                            if(arguments.length >= 2 && arguments[1] instanceof Integer) {
                                Integer mode = (Integer)arguments[1];
                                if((mode.intValue() & ZipFile.OPEN_DELETE) != 0) {
                                    sm.checkDelete(stack, name);
                                }
                            }
                        }} });
    }

    /**
     * Builds a named enter-phase patch that checks read access on the receiver's path. The
     * `instanceof` test skips the check when `thisObject` is null or not a `File`.
     */
    private static InstrumentationPatch createFileReadPatch(String methodName) {
        return new InstrumentationPatch(methodName) {

            @Override
            public boolean requiresStackCheck(Object thisObject, Object[] arguments) {
                return Sandbox.needsReadCheck();
            }
            @Override
            public void invokePatch(ro.dalvetec.original.jre.security.SecurityManager sm, StackTraceElement[] stack,
                    Object thisObject, Object[] arguments) {
                if(thisObject instanceof File file) {
                    sm.checkRead(stack, file.getPath());
                }
            }};
	}

    /**
     * Builds a named patch that checks write access on the receiver's path when the receiver is a
     * `File`.
     */
    private static InstrumentationPatch createFileWritePatch(String methodName) {
        return new InstrumentationPatch(methodName){

            @Override
            public boolean requiresStackCheck(Object thisObject, Object[] arguments) {
                return Sandbox.needsWriteCheck();
            }
            @Override
            public void invokePatch(ro.dalvetec.original.jre.security.SecurityManager sm, StackTraceElement[] stack,
                    Object thisObject, Object[] arguments) {
                if(thisObject instanceof File file) {
                    sm.checkWrite(stack, file.getPath());
                }
            }};
	}

    /**
     * Both ends of a rename are checked for write access: first the source receiver, then a `File`
     * first argument as the destination. A failure on the source stops the destination check.
     */
    private static InstrumentationPatch createFileRenamePatch() {
        return new InstrumentationPatch("renameTo") {

        @Override
        public boolean requiresStackCheck(Object thisObject, Object[] arguments) {
            return Sandbox.needsWriteCheck();
        }

        @Override
        public void invokePatch(ro.dalvetec.original.jre.security.SecurityManager sm, StackTraceElement[] stack,
                Object thisObject, Object[] arguments) {
            if(thisObject instanceof File) {
                sm.checkWrite(stack, ((File)thisObject).getPath());
            }

            if(arguments != null && arguments.length >= 1 && arguments[0] instanceof File) {
                sm.checkWrite(stack, ((File)arguments[0]).getPath());
            }
        }};
    }

    /**
     * Both `delete` and `deleteOnExit` use this factory, so scheduling a delete is checked the
     * same way as deleting at once.
     */
    private static InstrumentationPatch createFileDeletePatch(String methodName) {
        return new InstrumentationPatch(methodName) {

            @Override
            public boolean requiresStackCheck(Object thisObject, Object[] arguments) {
                return Sandbox.needsDeleteCheck();
            }

            @Override
            public void invokePatch(ro.dalvetec.original.jre.security.SecurityManager sm, StackTraceElement[] stack,
                    Object thisObject, Object[] arguments) {
                if(thisObject instanceof File file) {
                    sm.checkDelete(stack, file.getPath());
                }
            }};
	}

    /*
     * Space queries on file system roots are allowed without a read check.
     */
    private static InstrumentationPatch createFileSpacePatch(String methodName) {
        // Space queries on file-system roots skip the read check.
        return new InstrumentationPatch(methodName) {

            @Override
            public boolean requiresStackCheck(Object thisObject, Object[] arguments) {
                return Sandbox.needsReadCheck();
            }

            @Override
            public void invokePatch(ro.dalvetec.original.jre.security.SecurityManager sm, StackTraceElement[] stack,
                    Object thisObject, Object[] arguments) {
                // Membership is decided by `File.equals` against `File.listRoots()`. On a
                // Unix-like system, `new File("/")` matches the root and is not checked, while
                // `new File("/tmp")` gets `checkRead("/tmp")`.
                if(thisObject instanceof File file) {
                    // roots are exempt from the read check
                    boolean isRootDir = Arrays.asList(File.listRoots()).contains(file);
                    if(!isRootDir) {
                        sm.checkRead(stack, file.getPath());
                    }
                }
            }};
	}

}
