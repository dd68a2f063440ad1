/**
 * Puts every element of these personalization XML classes in one namespace, with qualified element
 * names.
 */
@XmlSchema(namespace = "http://www.vendor.example/core/cp/batch/perso", elementFormDefault = XmlNsForm.QUALIFIED)
package tw.com.jaltetix.core.cp.batch.perso.hyloyal;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
