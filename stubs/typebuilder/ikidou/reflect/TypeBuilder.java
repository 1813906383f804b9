// Stand-in for ikidou.reflect.TypeBuilder (TypeBuilder): builds java.lang.reflect.ParameterizedType values such as List<Bean>.
package ikidou.reflect;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

public class TypeBuilder {
    private final TypeBuilder parent;
    private final Class<?> raw;
    private final List<Type> args = new ArrayList<>();

    private TypeBuilder(Class<?> raw, TypeBuilder parent) {
        this.raw = raw;
        this.parent = parent;
    }

    public static TypeBuilder newInstance(Class<?> raw) {
        return new TypeBuilder(raw, null);
    }

    /** Starts a type argument that has type arguments of its own; endSubType() closes it. */
    public TypeBuilder beginSubType(Class<?> raw) {
        return new TypeBuilder(raw, this);
    }

    /** Closes the sub type and adds it to the enclosing builder's arguments. */
    public TypeBuilder endSubType() {
        if (parent == null) {
            throw new IllegalStateException("endSubType() without beginSubType()");
        }
        parent.args.add(buildType());
        return parent;
    }

    /**
     * Takes only a Class here; the library's TypeBuilder also has an addTypeParam(Type) overload
     * and wildcard forms such as addTypeParamExtends and addTypeParamSuper.
     */
    public TypeBuilder addTypeParam(Class<?> type) {
        args.add(type);
        return this;
    }

    public Type build() {
        if (parent != null) {
            throw new IllegalStateException("beginSubType() without endSubType()");
        }
        return buildType();
    }

    // A class without arguments stands for itself; otherwise the arity must match its declaration.
    private Type buildType() {
        if (args.isEmpty()) {
            return raw;
        }
        int expected = raw.getTypeParameters().length;
        if (expected != args.size()) {
            throw new IllegalStateException(raw.getName() + " expects " + expected + " type argument(s), got " + args.size());
        }
        return new ParameterizedTypeImpl(raw, args.toArray(new Type[0]));
    }

    private static final class ParameterizedTypeImpl implements ParameterizedType {
        private final Class<?> raw;
        private final Type[] args;

        ParameterizedTypeImpl(Class<?> raw, Type[] args) {
            this.raw = raw;
            this.args = args;
        }

        @Override
        public Type[] getActualTypeArguments() {
            return args.clone();
        }

        @Override
        public Type getRawType() {
            return raw;
        }

        @Override
        public Type getOwnerType() {
            return raw.getDeclaringClass();
        }

        @Override
        public boolean equals(Object o) {
            if (!(o instanceof ParameterizedType)) {
                return false;
            }
            ParameterizedType p = (ParameterizedType) o;
            return raw.equals(p.getRawType()) && Objects.equals(getOwnerType(), p.getOwnerType())
                    && Arrays.equals(args, p.getActualTypeArguments());
        }

        @Override
        public int hashCode() {
            return Arrays.hashCode(args) ^ Objects.hashCode(getOwnerType()) ^ raw.hashCode();
        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder(raw.getName()).append('<');
            for (int i = 0; i < args.length; i++) {
                if (i > 0) sb.append(", ");
                sb.append(args[i].getTypeName());
            }
            return sb.append('>').toString();
        }
    }
}
