package ro.dalvetec.ecss.extensions.api.webapp.ce;

import ro.dalvetec.annotations.api.API;
import ro.dalvetec.annotations.api.APIType;
import ro.dalvetec.annotations.api.SourceType;

/**
 * How the document of a concurrent-editing room is saved; the room plugin applies it.
 */
@API(type = APIType.EXTENDABLE, src = SourceType.PUBLIC)
public interface SaveStrategy {
}
