// Stand-in for the Mixin transformer FML runs at class load: applies the mods' accessor and invoker mixins (interfaces whose methods read, write or call a member of their target) by defining each target class with the interface and those methods added, before anything loads it. Injector mixins are not applied.
package net.neoforged.fml.loading;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.invoke.MethodHandles;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.jar.JarFile;
import java.util.stream.Stream;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;
import org.objectweb.asm.tree.AnnotationNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.FieldInsnNode;
import org.objectweb.asm.tree.FieldNode;
import org.objectweb.asm.tree.InsnList;
import org.objectweb.asm.tree.InsnNode;
import org.objectweb.asm.tree.MethodInsnNode;
import org.objectweb.asm.tree.MethodNode;
import org.objectweb.asm.tree.VarInsnNode;

final class MixinAccessors {
    private static final String MIXIN = "Lorg/spongepowered/asm/mixin/Mixin;";
    private static final String ACCESSOR = "Lorg/spongepowered/asm/mixin/gen/Accessor;";
    private static final String INVOKER = "Lorg/spongepowered/asm/mixin/gen/Invoker;";

    private MixinAccessors() {
    }

    /** Applies the accessor mixins of the given configs (common ones; the client list holds injectors only). */
    static void apply(List<String> configs, ClassLoader loader, PrintStream out) throws IOException {
        Map<String, ClassNode> targets = new LinkedHashMap<>();
        for (String config : configs) {
            JsonObject json;
            try (InputStream in = loader.getResourceAsStream(config)) {
                if (in == null) {
                    continue;
                }
                json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            }
            String pkg = json.get("package").getAsString();
            if (!json.has("mixins")) {
                continue;
            }
            for (JsonElement name : json.getAsJsonArray("mixins")) {
                ClassNode mixin = read(loader, pkg + "." + name.getAsString());
                if (mixin == null || (mixin.access & Opcodes.ACC_INTERFACE) == 0) {
                    continue;
                }
                for (Type target : mixinTargets(mixin)) {
                    ClassNode node = targets.computeIfAbsent(target.getClassName(), t -> read(loader, t));
                    if (node != null) {
                        addAccessors(node, mixin);
                    }
                }
            }
        }
        // Supertypes are defined before their subclasses, since defining a class loads its supertypes.
        List<String> pending = new ArrayList<>(targets.keySet());
        while (!pending.isEmpty()) {
            String next = pending.stream().filter(name -> !pending.contains(targets.get(name).superName.replace('/', '.')))
                    .findFirst().orElse(pending.getFirst());
            pending.remove(next);
            define(loader, targets.get(next), targets.keySet(), out);
        }
    }

    private static List<Type> mixinTargets(ClassNode mixin) {
        List<Type> found = new ArrayList<>();
        List<AnnotationNode> annotations = new ArrayList<>();
        if (mixin.invisibleAnnotations != null) {
            annotations.addAll(mixin.invisibleAnnotations);
        }
        if (mixin.visibleAnnotations != null) {
            annotations.addAll(mixin.visibleAnnotations);
        }
        for (AnnotationNode annotation : annotations) {
            if (MIXIN.equals(annotation.desc) && annotation.values != null) {
                for (int i = 0; i < annotation.values.size(); i += 2) {
                    if ("value".equals(annotation.values.get(i))) {
                        for (Object type : (List<?>) annotation.values.get(i + 1)) {
                            found.add((Type) type);
                        }
                    }
                }
            }
        }
        return found;
    }

    private static String memberName(MethodNode method, String annotationDesc) {
        List<AnnotationNode> annotations = method.invisibleAnnotations == null ? List.of() : method.invisibleAnnotations;
        for (AnnotationNode annotation : annotations) {
            if (annotationDesc.equals(annotation.desc)) {
                return annotation.values != null && annotation.values.size() >= 2 ? (String) annotation.values.get(1) : "";
            }
        }
        List<AnnotationNode> visible = method.visibleAnnotations == null ? List.of() : method.visibleAnnotations;
        for (AnnotationNode annotation : visible) {
            if (annotationDesc.equals(annotation.desc)) {
                return annotation.values != null && annotation.values.size() >= 2 ? (String) annotation.values.get(1) : "";
            }
        }
        return null;
    }

    /** Adds the mixin interface and a body for each accessor (field read or write) and invoker (method call). */
    private static void addAccessors(ClassNode target, ClassNode mixin) {
        if (!target.interfaces.contains(mixin.name)) {
            target.interfaces.add(mixin.name);
        }
        for (MethodNode method : mixin.methods) {
            String field = memberName(method, ACCESSOR);
            String invoked = memberName(method, INVOKER);
            Type[] args = Type.getArgumentTypes(method.desc);
            Type returns = Type.getReturnType(method.desc);
            InsnList body = new InsnList();
            body.add(new VarInsnNode(Opcodes.ALOAD, 0));
            if (field != null) {
                FieldNode node = target.fields.stream().filter(f -> f.name.equals(field)).findFirst()
                        .orElseThrow(() -> new IllegalStateException("No field " + field + " in " + target.name));
                if (args.length == 0) {
                    body.add(new FieldInsnNode(Opcodes.GETFIELD, target.name, node.name, node.desc));
                    body.add(new InsnNode(returns.getOpcode(Opcodes.IRETURN)));
                } else {
                    // A setter writes the field even when it is final (the mixin marks it @Mutable).
                    node.access &= ~Opcodes.ACC_FINAL;
                    body.add(new VarInsnNode(args[0].getOpcode(Opcodes.ILOAD), 1));
                    body.add(new FieldInsnNode(Opcodes.PUTFIELD, target.name, node.name, node.desc));
                    body.add(new InsnNode(Opcodes.RETURN));
                }
            } else if (invoked != null) {
                MethodNode callee = target.methods.stream()
                        .filter(m -> m.name.equals(invoked) && Type.getArgumentTypes(m.desc).length == args.length).findFirst()
                        .orElseThrow(() -> new IllegalStateException("No method " + invoked + " in " + target.name));
                int slot = 1;
                for (Type arg : args) {
                    body.add(new VarInsnNode(arg.getOpcode(Opcodes.ILOAD), slot));
                    slot += arg.getSize();
                }
                body.add(new MethodInsnNode((callee.access & Opcodes.ACC_PRIVATE) != 0 ? Opcodes.INVOKESPECIAL : Opcodes.INVOKEVIRTUAL,
                        target.name, callee.name, callee.desc, false));
                body.add(new InsnNode(returns.getOpcode(Opcodes.IRETURN)));
            } else {
                continue;
            }
            MethodNode implementation = new MethodNode(Opcodes.ACC_PUBLIC, method.name, method.desc, null, null);
            implementation.instructions = body;
            target.methods.add(implementation);
        }
    }

    private static ClassNode read(ClassLoader loader, String className) {
        try (InputStream in = loader.getResourceAsStream(className.replace('.', '/') + ".class")) {
            if (in == null) {
                return null;
            }
            byte[] bytes = in.readAllBytes();
            // The ASM on the classpath predates class file version 65 but knows everything these classes use: it reads them
            // as version 62, and the version is put back before writing.
            int version = (bytes[6] & 0xFF) << 8 | bytes[7] & 0xFF;
            bytes[6] = 0;
            bytes[7] = (byte) Math.min(version, 62);
            ClassNode node = new ClassNode();
            new ClassReader(bytes).accept(node, 0);
            node.version = node.version & 0xFFFF0000 | version;
            return node;
        } catch (IOException e) {
            return null;
        }
    }

    /** Defines the changed class through a lookup on a class of the same package that does not load any target. */
    private static void define(ClassLoader loader, ClassNode target, java.util.Set<String> targets, PrintStream out) throws IOException {
        ClassWriter writer = new ClassWriter(ClassWriter.COMPUTE_MAXS | ClassWriter.COMPUTE_FRAMES) {
            @Override
            protected String getCommonSuperClass(String first, String second) {
                return "java/lang/Object";
            }
        };
        target.accept(writer);
        String name = target.name.replace('/', '.');
        try {
            Class<?> anchor = Class.forName(sibling(loader, target, targets), false, loader);
            MethodHandles.privateLookupIn(anchor, MethodHandles.lookup()).defineClass(writer.toByteArray());
        } catch (ReflectiveOperationException | LinkageError | IllegalStateException e) {
            out.println("Mixin target " + name + " could not be changed: " + e);
        }
    }

    /** A class of the target's package whose supertypes lie outside the targets (so loading it loads none of them). */
    private static String sibling(ClassLoader loader, ClassNode target, java.util.Set<String> targets) throws IOException {
        String pkg = target.name.substring(0, target.name.lastIndexOf('/') + 1);
        URL url = loader.getResource(target.name + ".class");
        List<String> names = new ArrayList<>();
        try {
            if ("jar".equals(url.getProtocol())) {
                String file = url.getPath().substring(0, url.getPath().indexOf("!/"));
                try (JarFile jar = new JarFile(Paths.get(new URL(file).toURI()).toFile())) {
                    for (var entry : java.util.Collections.list(jar.entries())) {
                        String entryName = entry.getName();
                        if (entryName.startsWith(pkg) && entryName.endsWith(".class") && entryName.indexOf('/', pkg.length()) < 0) {
                            names.add(entryName.substring(0, entryName.length() - ".class".length()));
                        }
                    }
                }
            } else {
                Path dir = Paths.get(url.toURI()).getParent();
                try (Stream<Path> list = Files.list(dir)) {
                    list.map(p -> p.getFileName().toString()).filter(f -> f.endsWith(".class"))
                            .forEach(f -> names.add(pkg + f.substring(0, f.length() - ".class".length())));
                }
            }
        } catch (java.net.URISyntaxException e) {
            throw new IOException(e);
        }
        for (String candidate : names) {
            if (candidate.startsWith(target.name)) {
                continue;
            }
            ClassNode node = read(loader, candidate);
            if (node != null && !targets.contains(node.superName.replace('/', '.'))
                    && node.interfaces.stream().noneMatch(i -> targets.contains(i.replace('/', '.')))
                    && !targets.contains(candidate.replace('/', '.'))) {
                return candidate.replace('/', '.');
            }
        }
        throw new IllegalStateException("no other class in " + pkg);
    }
}
