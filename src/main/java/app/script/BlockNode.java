/*
 * Base for one-child nodes: applyStack attaches the popped top entry, and readSize reads no bytes.
 */
package app.script;

import java.util.Stack;

abstract class BlockNode extends Node {

    public BlockNode() {

    }


    public int readSize(byte[] data, int offset) {
        return 0;
    }

    @Override
    public void applyStack(Stack st) {
        attach((Node2) st.pop());
    }
}
