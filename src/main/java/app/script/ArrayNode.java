/*
 * Gathers a fixed number of child nodes from the parse stack. readHeader reads a child count and a
 * two-byte kind code, and applyStack pops that many Node2 entries and attaches them in their
 * original push order.
 */
package app.script;

import app.common.Logger;
import app.core.AppSettings;
import app.data.ByteUtil;

import java.util.Stack;

class ArrayNode extends Node {

    private static Logger LOG = Logger.getLogger(ArrayNode.class);

    private int count;

    private boolean valid = true;
    private AppSettings resolver;

    private Kind kind;

    public ArrayNode(AppSettings resolver) {
        this.resolver = resolver;
    }

    @Override
    public void applyStack(Stack st) {

        // Pops fill the array from its end, so with a, b, c pushed and count 3 the children attach
        // as a, b, c.
        Node2[] children = new Node2[count];

        for(int i = count-1; i >= 0; --i) {
            children[i] = (Node2) st.pop();
        }

        for(int i = 0; i < count; ++i) {
            attach(children[i]);
        }
    }

    public int readHeader(byte[] data, int offset) throws ParseException {
        count = data[offset];
        int code = ByteUtil.combine(data[offset+1], data[offset+2]);
        kind = Kind.fromCode(code);
        if(kind == Kind.INVALID) {
            throw new ParseException(ParseException.BAD_KIND, code);
        }
        return 3;
    }

    Kind getKind() {
        return kind;
    }



}
