package ro.dalvetec.diff.factory;

/** TODO */
public class DiffInfo {
}
