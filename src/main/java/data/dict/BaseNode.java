package data.dict;

/**
 * 字典节点的基类
 */
public class BaseNode {
}
