/*
 * Builds a node tree from a byte array of opcodes, using an operand stack. parseSpan reads one
 * opcode byte at a time and lets the matching node decode its operands, adding the bytes each node
 * reports to the shared offset. It then pushes leaf nodes directly, while pushNode first lets
 * operator nodes pop their operands. Block opcodes parse a nested span on a fresh stack whose
 * nodes become the block's children. A conditional can be held until a following ARRAY of kind
 * NONE supplies its conditions, and parse takes the single remaining node as root.
 */
package app.script;

import app.common.Check;
import app.common.Logger;
import app.core.AppContext;
import app.core.AppSettings;
import app.data.Source;

import java.util.Stack;

class ScriptParser implements ScriptReader {

    private static Logger LOG = Logger.getLogger(ScriptParser.class);

    private ParseOptions options;
    private AppContext context;
    private Source source;
    private AppSettings resolver;
    private byte[] data;

    /**
     * Read position in data, advanced past each opcode byte and by every decode, readSize and
     * readLength result; nested spans continue from it, so a block body starts where its header
     * ended.
     */
    private int offset;
    private Node2 root;
    /**
     * Operand stack, swapped for a fresh one while readBlock parses a block body.
     */
    private Stack stack;

    private ParseListener listener;

    public ScriptParser(byte[] data, AppContext context, ParseOptions options,
                 Source source,
                 AppSettings resolver, ParseListener listener) {
        this.data = data;
        this.offset = 0;
        this.context = context;
        this.options = options;
        this.source = source;
        this.stack = new Stack();
        this.resolver = resolver;
        this.listener = listener;
        Check.verify(this.source != null);
    }

    /**
     * The node pops its operands before it is pushed, so it replaces them on the stack; e.g. a
     * BlockNode takes the top entry and sits in its place.
     */
    private void pushNode(Node n) {
        n.applyStack(stack);
        stack.push(n);
    }

    /**
     * The length header is read first so offset points at the body. The outer stack is set aside
     * so the body's nodes cannot consume outer operands, and restored afterwards with the block
     * pushed on it as one entry.
     */
    private void readBlock(SizedNode n) throws ParseException {

        offset += n.readLength(data, offset);

        Stack save = this.stack;

        stack = new Stack();
        int length = n.getSpan();
        parseSpan(length);

        // Children are taken top first, so a body that produced a, b, c yields children c, b, a.
        Node2[] children = new Node2[stack.size()];

        int i = 0;
        while(!stack.isEmpty()) {
            children[i] = (Node2) stack.pop();
            ++i;
        }

        n.setChildren(children);

        stack = save;
        stack.push(n);
    }

    private void parseSpan(final int span) throws ParseException {

        // Local to each span, so a conditional held inside a block body cannot be claimed by an
        // ARRAY outside it.
        Stack pendingConditional = new Stack();

        // The span ends relative to the offset at entry; parse starts at 0 with the whole array
        // length.
        int end = offset+span;

        while(offset < end) {
            byte code = data[offset++];
            // An opcode that matches no branch below consumes only its own byte.
            Opcode op = Opcode.fromCode(code);

            // END is not allowed inside a span and raises UNKNOWN_OP with the byte read.
            if(op == Opcode.END) {
                throw new ParseException(ParseException.UNKNOWN_OP, code);
            }

            Check.verify(op != Opcode.END);

            // Leaf opcodes decode their operands from the byte after the opcode and are pushed
            // without touching existing stack entries.
            if(op == Opcode.FIELD) {
                FieldSchema node = new FieldSchema(context);
                offset += node.decode(data, offset);
                stack.push(node);
            }
            else if(op == Opcode.TEMPLATE) {
                TemplateManager node = new TemplateManager();
                offset += node.decode(data, offset);
                stack.push(node);
            }
            else if(op == Opcode.NUMBER) {
                OpNumber node = new OpNumber();
                offset += node.decode(data, offset);
                stack.push(node);
            }
            else if(op == Opcode.REF) {
                OpRef node = new OpRef(context);
                offset += node.decode(data, offset);
                stack.push(node);
            }
            else if(op == Opcode.NAMED) {
                OpNamed node = new OpNamed(context, options);
                offset += node.decode(data, offset);
                stack.push(node);
            }
            else if(op == Opcode.CELL) {
                CellChangeListener node = new CellChangeListener();
                offset += node.decode(data, offset);
                stack.push(node);
            }
            else if(op == Opcode.STR) {
                OpStr node = new OpStr(context);
                offset += node.decode(data, offset);
                stack.push(node);
            }
            else if(op == Opcode.BIT) {
                BitUtil node = new BitUtil(options);
                offset += node.decode(data, offset);
                stack.push(node);
            }
            else if(op == Opcode.FLAG) {
                OpFlag node = new OpFlag();
                offset += node.decode(data, offset);
                // FLAG and LOAD nodes also receive the parse listener.
                node.setListener(listener);
                stack.push(node);
            }
            else if(op == Opcode.LOAD) {
                OpLoad node = new OpLoad(source);
                offset += node.decode(data, offset);
                node.setListener(listener);
                stack.push(node);
            }
            else if(op == Opcode.VALUE) {
                ValueNode node = new ValueNode();
                offset += node.decode(data, offset);
                stack.push(node);
            }
            else if(op == Opcode.TEXT) {
                OpText node = new OpText();
                offset += node.decode(data, offset);
                stack.push(node);
            }
            else if(op == Opcode.PREFIX) {
                LogPrefix node = new LogPrefix();
                offset += node.decode(data, offset);
                stack.push(node);
            }
            else if(op == Opcode.CALL) {
                OpCall node = new OpCall(resolver);
                offset += node.decode(data, offset);
                stack.push(node);
            }
            else if(op == Opcode.RET) {
                OpRet node = new OpRet();
                offset += node.decode(data, offset);
                stack.push(node);
            }
            else if(op == Opcode.LABEL) {
                // Operator opcodes read their size, then take their operands from the stack
                // through pushNode.
                BlockNode node = new OpLabel();
                offset += node.readSize(data, offset);
                pushNode(node);
            }
            else if(op == Opcode.NULLARY) {
                BlockNode node = new OpNullary();
                offset += node.readSize(data, offset);
                pushNode(node);
            }
            else if(op == Opcode.BLANK) {
                BlockNode node = new OpBlank();
                offset += node.readSize(data, offset);
                pushNode(node);
            }
            else if(op == Opcode.SHIFT) {
                OpBase node = new OpShift();
                offset += node.readSize(data, offset);
                pushNode(node);
            }
            else if(op == Opcode.SET) {
                OpBase node = new OpSet();
                offset += node.readSize(data, offset);
                pushNode(node);
            }
            else if(op == Opcode.JUMP) {
                OpBase node = new OpJump();
                offset += node.readSize(data, offset);
                pushNode(node);
            }
            else if(op == Opcode.INDEX) {
                OpBase node = new OpIndex();
                offset += node.readSize(data, offset);
                pushNode(node);
            }
            else if(op == Opcode.CMP) {
                OpBase node = new OpCmp();
                offset += node.readSize(data, offset);
                pushNode(node);
            }
            else if(op == Opcode.MARK) {
                OpBase node = new OpMark();
                offset += node.readSize(data, offset);
                pushNode(node);
            }
            else if(op == Opcode.PAIR) {
                OpBase node = new OpPair();
                offset += node.readSize(data, offset);
                pushNode(node);
            }
            else if(op == Opcode.ADJUST) {
                OpBase node = new OpAdjust();
                offset += node.readSize(data, offset);
                pushNode(node);
            }
            else if(op == Opcode.VOID) {
                OpBase node = new OpVoid();
                offset += node.readSize(data, offset);
                pushNode(node);
            }
            else if(op == Opcode.GOTO) {
                OpBase node = new OpGoto();
                offset += node.readSize(data, offset);
                pushNode(node);
            }
            else if(op == Opcode.HALT) {
                OpBase node = new OpHalt();
                offset += node.readSize(data, offset);
                pushNode(node);
            }
            else if(op == Opcode.POP) {
                OpBase node = new OpPop();
                offset += node.readSize(data, offset);
                pushNode(node);
            }
            else if(op == Opcode.IDENT) {
                OpIdent node = new OpIdent();
                offset += node.readSize(data, offset);
                pushNode(node);
            }
            else if(op == Opcode.CONDITIONAL) {
                Conditional node = new Conditional(resolver);
                offset += node.decode(data, offset);
                // An operator form acts at once; a conditional form waits for an ARRAY of kind
                // NONE; a node that is neither is not kept.
                if(node.isOperator()) {
                    pushNode(node);
                }
                else if(node.isConditional()) {
                    pendingConditional.push(node);
                }
            }
            else if(op == Opcode.SELECT) {
                OpSelect node = new OpSelect(resolver);
                offset += node.readSize(data, offset);
                pushNode(node);
            }
            else if(op == Opcode.ARRAY) {
                ArrayNode n = new ArrayNode(resolver);
                offset += n.readHeader(data, offset);
                // Arrays of any other kind are ordinary operators that pop count children.
                if(n.getKind() != Kind.NONE) {
                    pushNode(n);
                }
                else {
                    // the array supplies the conditions of the most recent pending conditional
                    n.applyStack(stack);
                    Conditional node;
                    // With nothing pending, a new Conditional is made so the conditions still
                    // produce a node.
                    if(pendingConditional.empty()) {
                        node = new Conditional(resolver);
                    }
                    else {
                        node = (Conditional) pendingConditional.pop();
                    }
                    node.setConditions(n);
                    // Pushed directly, since its operands already came off the stack through the
                    // array.
                    stack.push(node);
                }
            }
            else if(op == Opcode.BLOCK) {
                // BLOCK and TAIL differ only in their header layout; both parse a nested body of
                // the length read.
                readBlock(new OpBlock());
            }
            else if(op == Opcode.TAIL) {
                readBlock(new OpTail());
            }
        }
    }

    @Override
    public void parse() throws ParseException {
        parseSpan(data.length);
        // A well-formed script leaves exactly one node; an empty stack makes java.util.Stack.pop
        // throw EmptyStackException.
        root = (Node2) stack.pop();
        Check.verify(stack.empty());
    }

}
