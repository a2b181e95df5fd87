// Stand-in for the host platform's kd.bos.metadata.dao.MetaCategory: the kind of a designer metadata.
package kd.bos.metadata.dao;

public enum MetaCategory {
    Entity,
    Form
}
