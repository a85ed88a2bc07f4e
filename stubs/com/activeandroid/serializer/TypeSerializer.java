// Stand-in for ActiveAndroid's TypeSerializer (see com.activeandroid.ActiveAndroid): stores a field
// of the deserialized type as a column of the serialized type.
package com.activeandroid.serializer;

public abstract class TypeSerializer {
    public abstract Class<?> getDeserializedType();

    public abstract Class<?> getSerializedType();

    public abstract Object serialize(Object data);

    public abstract Object deserialize(Object data);
}
