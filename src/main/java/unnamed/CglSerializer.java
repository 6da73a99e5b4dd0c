/*
 * Converts projects to and from CGL JSON text with Jackson: export asks the shared importer for a
 * filtered model root and serializes it, and import parses text into a Root and hands it to the
 * same instance. Because one static instance serves both paths, the object count read after an
 * export comes from that shared state, and getLastExportCount reports the count from the most
 * recent successful export.
 */
package unnamed;

import com.brinono.cgate.cgl.CglException;
import com.brinono.cgate.cgl.CglImportConfiguration;
import com.brinono.cgate.cgl.model.Root;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;

import java.io.IOException;
import java.util.Vector;

public final class CglSerializer
{
	
	// the same instance serves as importer and exporter
	private static CglImporterImpl exporter;

	/**
	 * The chained assignment stores one new instance in both fields, so exporter.objectCount
	 * reflects work done through importer.
	 */
	private static CglImporter importer = exporter = new CglImporterImpl(); 

	/**
	 * Stays null until an export succeeds; a failed export leaves the previous value in place.
	 */
	private static Integer lastExportCount;

	public static String exportCgl(String cglVersion, Vector<Integer> networks_to_export, Vector<Integer> applications_to_export) throws CglException
	{		
		AddressFilterByList filter = new AddressFilterByList(networks_to_export, applications_to_export);
		Root root = importer.exportRoot(cglVersion, filter);
		
		ObjectMapper mapper = new ObjectMapper();
		try {					
			mapper.disable(SerializationFeature.WRITE_DATES_AS_TIMESTAMPS);
			mapper.disable(SerializationFeature.WRITE_NULL_MAP_VALUES);
			mapper.disable(SerializationFeature.WRITE_EMPTY_JSON_ARRAYS); 
			
			String ret = mapper.writeValueAsString(root);
			lastExportCount = exporter.objectCount;
			return ret;
		} catch (JsonProcessingException e) {
			throw new CglException("Export Failed: " + e.toString());
		}
	}
	
	/**
	 * Import CGL
	 * @return the import result
	 */
	public static ImportResult importCgl(final String cglVersion, final StringBuffer payload) throws CglException
	{
		ObjectMapper mapper = new ObjectMapper();
		try {
			mapper.disable(SerializationFeature.WRITE_DATES_AS_TIMESTAMPS);
			mapper.disable(SerializationFeature.WRITE_NULL_MAP_VALUES);
			mapper.disable(SerializationFeature.WRITE_EMPTY_JSON_ARRAYS);

			// Parsing errors arrive as IOException and are rethrown as CglException carrying the
			// parser's message.
			Root root = mapper.readValue(payload.toString(),Root.class);
			
			CglImportConfiguration importConfiguration = new CglImportConfiguration();
						
			return importer.importRoot(cglVersion, root, importConfiguration);
		} catch (IOException e) {
			throw new CglException("Import Failed: " + e.toString());
		}
	}

	public static Integer getLastExportCount() {
		return lastExportCount;
	}
	
}
