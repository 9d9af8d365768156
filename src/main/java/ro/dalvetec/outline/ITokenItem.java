package ro.dalvetec.outline;

/** TODO */
public interface ITokenItem {
}
