package ro.dalvetec.ecss.extensions.api.webapp.ce;

import ro.dalvetec.annotations.api.API;
import ro.dalvetec.annotations.api.APIType;
import ro.dalvetec.annotations.api.SourceType;

/**
 * The save strategy used when none is given: the room plugin saves the document its own way.
 */
@API(type = APIType.NOT_EXTENDABLE, src = SourceType.PUBLIC)
public class DefaultSaveStrategy implements SaveStrategy {
}
