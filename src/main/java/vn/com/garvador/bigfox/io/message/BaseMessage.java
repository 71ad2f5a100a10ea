package vn.com.garvador.bigfox.io.message;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import vn.com.garvador.bigfox.io.message.annotations.Message;
import vn.com.garvador.bigfox.io.message.annotations.Property;

/**
 * A message of the game protocol. Its tag comes from its @Message annotation; its @Property fields
 * travel by name, so a CS message and its SC twin with the same names read each other's bytes.
 */
public abstract class BaseMessage {

    public int getTag() {
        return getClass().getAnnotation(Message.class).tag();
    }

    /**
     * Writes the count of @Property fields, then for each its name, a type letter (J long, Z boolean,
     * I int, S String, B byte[]) and its value. A String or byte[] is a length (-1 for null) and bytes.
     */
    public void write(DataOutputStream out) throws IOException {
        List<Field> fields = properties();
        out.writeShort(fields.size());
        try {
            for (Field field : fields) {
                out.writeUTF(nameOf(field));
                Class<?> type = field.getType();
                if (type == long.class) {
                    out.writeByte('J');
                    out.writeLong(field.getLong(this));
                } else if (type == boolean.class) {
                    out.writeByte('Z');
                    out.writeBoolean(field.getBoolean(this));
                } else if (type == int.class) {
                    out.writeByte('I');
                    out.writeInt(field.getInt(this));
                } else if (type == String.class) {
                    String text = (String) field.get(this);
                    out.writeByte('S');
                    writeBytes(out, text == null ? null : text.getBytes(StandardCharsets.UTF_8));
                } else if (type == byte[].class) {
                    out.writeByte('B');
                    writeBytes(out, (byte[]) field.get(this));
                } else {
                    throw new IOException("Unsupported property type " + type + " in " + getClass().getName());
                }
            }
        } catch (IllegalAccessException e) {
            throw new IOException(e);
        }
    }

    /**
     * Reads what write wrote into the @Property fields of the same name. Names this message lacks,
     * or a value of another type, are skipped.
     */
    public void read(DataInputStream in) throws IOException {
        List<Field> fields = properties();
        int count = in.readUnsignedShort();
        for (int i = 0; i < count; i++) {
            String name = in.readUTF();
            byte type = in.readByte();
            Object value;
            switch (type) {
            case 'J':
                value = in.readLong();
                break;
            case 'Z':
                value = in.readBoolean();
                break;
            case 'I':
                value = in.readInt();
                break;
            case 'S':
                byte[] text = readBytes(in);
                value = text == null ? null : new String(text, StandardCharsets.UTF_8);
                break;
            case 'B':
                value = readBytes(in);
                break;
            default:
                throw new IOException("Unknown property type " + type + " for " + name);
            }
            for (Field field : fields) {
                if (nameOf(field).equals(name)) {
                    try {
                        field.set(this, value);
                    } catch (IllegalArgumentException | IllegalAccessException e) {
                        // same name, other type: left as it is
                    }
                }
            }
        }
    }

    private List<Field> properties() {
        List<Field> fields = new ArrayList<>();
        for (Field field : getClass().getDeclaredFields()) {
            if (field.isAnnotationPresent(Property.class)) {
                field.setAccessible(true);
                fields.add(field);
            }
        }
        return fields;
    }

    private static String nameOf(Field field) {
        String name = field.getAnnotation(Property.class).name();
        return name.isEmpty() ? field.getName() : name;
    }

    private static void writeBytes(DataOutputStream out, byte[] bytes) throws IOException {
        if (bytes == null) {
            out.writeInt(-1);
        } else {
            out.writeInt(bytes.length);
            out.write(bytes);
        }
    }

    private static byte[] readBytes(DataInputStream in) throws IOException {
        int length = in.readInt();
        if (length < 0) {
            return null;
        }
        // The body is in memory, so a length beyond what is left is a broken frame.
        if (length > in.available()) {
            throw new EOFException("Property of " + length + " bytes past the end of the body");
        }
        byte[] bytes = new byte[length];
        in.readFully(bytes);
        return bytes;
    }
}
