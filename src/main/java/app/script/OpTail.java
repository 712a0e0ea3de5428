/*
 * SizedNode whose six-byte header carries its body length in bytes four and five.
 */
package app.script;

import app.data.ByteUtil;

class OpTail extends SizedNode {
    public OpTail() {

    }



    @Override
    public int readLength(byte[] data, int offset) {
        setLength(ByteUtil.combine(data[offset+4], data[offset+5]));
        return 6;
    }
}
