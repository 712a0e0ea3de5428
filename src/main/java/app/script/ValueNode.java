/*
 * Scalar node whose decode combines two bytes with ByteUtil into a double value and reports two
 * bytes consumed.
 */
package app.script;

import app.common.Logger;
import app.data.ByteUtil;

class ValueNode extends ScalarNode {

    private static Logger LOG = Logger.getLogger(ValueNode.class);

    private double value;

    private boolean done = false;

    public ValueNode() {
    }


    public int decode(byte[] data, int offset) {
        value = ByteUtil.combine(data[offset], data[offset+1]);
        return 2;
    }

}
