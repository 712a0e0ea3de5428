/*
 * OpBase node adding nothing; ScriptParser creates it for ADJUST.
 */
package app.script;

class OpAdjust extends OpBase {

    public OpAdjust() {

    }

}
