/**
 * Places this package's JAXB elements in the perso batch namespace.
 */
@XmlSchema(namespace = "http://www.jaltetix.com.tw/core/cp/batch/perso")
package tw.com.jaltetix.core.cp.batch.perso.magneticstripe;

import javax.xml.bind.annotation.XmlSchema;
