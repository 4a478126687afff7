/*
 * Loads the classpath resource /eventconfig.xml into a DOM and turns its ServiceDefs and EventDefs
 * sections into in-memory lookup maps, held by one lazily created instance. instance() parses the
 * file in the private constructor, then calls checkMaps, which runs buildAllMaps. That method
 * hands each section to buildServiceMaps or buildEventMaps, which fill maps keyed by trimmed
 * service or event name. The public getters only read those maps, so every lookup reflects the
 * file as it was when the instance was built, until clearCache drops the instance and the next
 * instance() call reads the file again.
 */
package com.i2.srm.eis.engine.jobcontroller;

import com.i2.srm.eis.engine.entities.EISContext;
import com.i2.srm.eis.engine.entities.EISEventContext;
import com.i2.srm.eis.engine.entities.EISEventTypeENC;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Singleton: callers go through instance(), since the constructor is private.
 */
public class EventConfigReader {
    /**
     * Instance of this class.
     */
    private static EventConfigReader instance;

    /**
     * XML Document.
     */
    private static Document document;

    /**
     * key=ServiceName.
     * Value = HashMap containing the keys
     * NAME_ATTRIB, SERVICE_HOST, SERVICE_CLASS and SERVICE_QUEUE.
     */
    private HashMap servicesMap = null;

    /**
     * key=EventName.
     * value=EventType.
     */
    private HashMap eventToTypeMap = null;

    /**
     * key=EventName.
     * value=ControllerName.
     */
    private HashMap eventToBCMap = null;

    /**
     * key=EventName.
     * value=List of ServiceNames.
     */
    private HashMap eventToServiceMap = null;

    /**
     * key=EventName.
     * value=BDDName.
     */
    private HashMap eventToBDDMap = null;

    /**
     * key=EventName.
     * value=TransportInterfaceClassName.
     */
    private HashMap eventToTransportMap = null;

    /**
     * key=EventName.
     * value=TemplateFileName.
     */
    private HashMap eventToTemplateMap = null;

    /**
     * key=EventName.
     * value=RootTagName.
     */
    private HashMap eventToRootTagMap = null;

    /**
     * key=EventName.
     * value=QueryHandler.
     */
    private HashMap eventToQueryHandlerMap = null;

    /**
     * flag for checking if the private maps are cached
     */
    private static boolean isCached = false;

    /**
     * Element names below are matched ignoring case, while attribute names are looked up exactly
     * through getNamedItem.
     */
    private static final String EVENT_NODE = "Event";
    private static final String NAME_ATTRIB = "name";
    private static final String TYPE_ATTRIB = "type";

    private static final String CONTROLLER_NODE = "ControllerName";
    private static final String SERVICES_NODE = "Services";
    private static final String SERVICE_CHILD_NODE = "Service";
    private static final String BDD_NODE = "BDDName";
    private static final String QUERY_NODE = "QueryHandler";
    private static final String TRANSPORT_NODE = "TransportHandler";
    private static final String TEMPLATE_NODE = "TemplateFile";
    private static final String ROOT_TAG_NODE = "RootTagName";

    /**
     * These three constants, with NAME_ATTRIB, are both the attribute names read from Service
     * elements and the keys of each per-service details map stored in servicesMap.
     */
    private static final String SERVICE_HOST = "host";
    private static final String SERVICE_CLASS = "handler";
    private static final String SERVICE_QUEUE = "destinationName";


    /**
     * Any exception from opening or parsing the resource is rethrown as IllegalStateException, so
     * instance() never hands out a reader without a parsed document.
     */
    private EventConfigReader() {
        InputStream is = null;
        try {
            is = this.getClass().getResourceAsStream("/eventconfig.xml");
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            DocumentBuilder docbuilder = factory.newDocumentBuilder();
            // The tree goes into the static field that buildAllMaps reads later; the stream can be
            // closed once parse returns because the DOM is then held fully in memory.
            document = docbuilder.parse(is);
        } catch (Exception e) {
            e.printStackTrace();
            throw new IllegalStateException("Unable to read /eventconfig.xml", e);
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
            } catch (Exception ep) {
                System.out.println("Unable to close the input stream...");
            }
        }
    }

    /**
     * Synchronized so concurrent first callers cannot each parse the file. instance is assigned
     * before checkMaps runs because buildAllMaps reaches buildServiceMaps and buildEventMaps
     * through this static field; a failing constructor leaves it null, so the next call tries
     * again.
     */
    public static synchronized EventConfigReader instance() {
        if (instance == null) {
            instance = new EventConfigReader();
            instance.checkMaps();
        }
        return instance;
    }

    /**
     * Only drops the reference: the next instance() call creates a new reader, re-parses the file
     * and, while isCached is false, rebuilds every map. Callers still holding the old object keep
     * seeing the old maps.
     */
    public static synchronized void clearCache() {
        instance = null;
    }

    /**
     * Delegates using the event name held in the context's EISContext; both the context and its
     * EISContext must be non-null.
     */
    public String getControllerName(EISEventContext eventContext) {
        String eventName = eventContext.getEISContext().getEventName();
        return getControllerName(eventName);
    }

    /**
     * Returns null for a null name or an event with no stored controller; whitespace-only element
     * text is stored as an empty string, not null.
     */
    public String getControllerName(String eventName) {
        String controller = null;
        if (eventName != null && eventToBCMap.containsKey(eventName)) {
            controller = (String) eventToBCMap.get(eventName);
        }
        return controller;
    }

    public String getBDDName(EISEventContext eventContext) {
        String eventName = eventContext.getEISContext().getEventName();
        return getBDDName(eventName);
    }

    /**
     * Same lookup pattern as getControllerName, over the BDDName entries.
     */
    public String getBDDName(String eventName) {
        String bddName = null;
        if (eventName != null && eventToBDDMap.containsKey(eventName)) {
            bddName = (String) eventToBDDMap.get(eventName);
        }
        return bddName;
    }

    public String getQueryHandler(EISEventContext eventContext) {
        String eventName = eventContext.getEISContext().getEventName();
        return getQueryHandler(eventName);
    }

    /**
     * Same lookup pattern as getControllerName, over the QueryHandler entries.
     */
    public String getQueryHandler(String eventName) {
        String QueryHandlerName = null;
        if (eventName != null && eventToQueryHandlerMap.containsKey(eventName)) {
            QueryHandlerName = (String) eventToQueryHandlerMap.get(eventName);
        }
        return QueryHandlerName;
    }

    /**
     * An event counts as valid only if it has a BDDName entry; an event declared in EventDefs
     * without BDDName returns false here even though getEventType still reports its type.
     */
    public boolean isValidEvent(String eventName) {
        boolean result = false;
        if (eventName != null && eventToBDDMap.containsKey(eventName)) {
            result = true;
        }
        return result;
    }

    /**
     * There is no null check here, but HashMap accepts a null key, so a null name just misses and
     * returns null. The list returned is the cached one itself, so changes made by the caller
     * alter what later calls see.
     */
    public ArrayList getServices(EISEventContext eventContext) {
        String eventName = eventContext.getEISContext().getEventName();
        if (eventToServiceMap.containsKey(eventName)) {
            return (ArrayList) eventToServiceMap.get(eventName);
        }
        return null;
    }

    /**
     * Builds a fresh map from each service name in the event's list to that service's details map
     * from servicesMap; e.g. the list [A, B] yields {A: detailsA, B: detailsB}. A service named by
     * the event but absent from ServiceDefs maps to null, and an event with no services gives null
     * rather than an empty map.
     */
    public HashMap getServiceDetails(EISEventContext eventContext) {
        String eventName = eventContext.getEISContext().getEventName();
        ArrayList eventServices = null;
        HashMap svcDetails = null;
        if (eventToServiceMap.containsKey(eventName)) {
            eventServices = (ArrayList) eventToServiceMap.get(eventName);
            svcDetails = new HashMap();
        }
        // The null test in the loop condition skips the loop for an unknown event, which is what
        // keeps the still-null svcDetails from being used.
        for (int x = 0; eventServices != null && x < eventServices.size(); x++) {
            String service = (String) eventServices.get(x);
            svcDetails.put(service, servicesMap.get(service));
        }
        return svcDetails;
    }

    public ArrayList getServices(String eventName) {
        if (eventToServiceMap.containsKey(eventName)) {
            return (ArrayList) eventToServiceMap.get(eventName);
        }
        return null;
    }

    /**
     * Exposes the internal map itself, so the caller sees, and can alter, the cached BDD entries.
     */
    public HashMap getEventToBDDMap() {
        return eventToBDDMap;
    }

    /**
     * For every event whose service list holds the given service anywhere but first, collects the
     * service just before its first occurrence, without duplicates. E.g. lists [A, B, C] and [D,
     * B] give [A, D] for B, in HashMap iteration order, and an empty list for A.
     */
    public ArrayList getPreviousServicesInAllEvents(String service) {
        Collection aServices = eventToServiceMap.values();
        Iterator it = aServices.iterator();
        ArrayList alPreviousService = new ArrayList();
        while (it.hasNext()) {
            ArrayList list = (ArrayList) it.next();
            if (list.contains(service) && (list.indexOf(service) != 0)) {
                String previousService = (String) list.get(list.indexOf(service) - 1);
                if (!alPreviousService.contains(previousService)) {
                    alPreviousService.add(previousService);
                }
            }
        }
        return alPreviousService;
    }

    public String getTemplateFileName(String eventName) {
        String templateName = null;
        if (eventName != null && eventToTemplateMap.containsKey(eventName)) {
            templateName = (String) eventToTemplateMap.get(eventName);
        }
        return templateName;
    }

    public String getRootTagName(String eventName) {
        String rootTagName = null;
        if (eventName != null && eventToRootTagMap.containsKey(eventName)) {
            rootTagName = (String) eventToRootTagMap.get(eventName);
        }
        return rootTagName;
    }

    public String getTransportInterface(String eventName) {
        String clsName = null;
        if (eventName != null && eventToTransportMap.containsKey(eventName)) {
            clsName = (String) eventToTransportMap.get(eventName);
        }
        return clsName;
    }

    /**
     * Returns the internal map, keyed by service name, whose values are the per-service details
     * maps.
     */
    public HashMap getServicesMap() {
        return servicesMap;
    }

    /**
     * Compares against the stored type, which is the value EISEventTypeENC.getEventTypeENC
     * returned at load time, not the raw attribute text. Returns null rather than an empty list
     * when no event matches; result order follows HashMap iteration.
     */
    public ArrayList getEventsByType(String eventType) {
        Set events = eventToTypeMap.keySet();
        Iterator itr = events.iterator();
        String eventName;
        String listEventType;
        ArrayList eventList = new ArrayList();
        while (itr.hasNext()) {
            eventName = (String) itr.next();
            listEventType = (String) eventToTypeMap.get(eventName);
            if (listEventType.equals(eventType)) eventList.add(eventName);
        }
        if ( eventList.isEmpty() )
            return null;
        else
        return eventList;
    }

    /**
     * Falls back to the string "Unknown" instead of null for a null or unregistered name.
     */
    public String getEventType(String eventName) {
        String eventType = "Unknown";
        if (eventName != null && eventToTypeMap.containsKey(eventName)) {
            eventType = (String) eventToTypeMap.get(eventName);
        }
        return eventType;
    }

    /**
     * Delegates entirely to EISEventTypeENC; nothing read from the XML affects the result.
     */
    public String[] getEventTypes() {
        return  EISEventTypeENC.getAllKnownEventTypes();
    }

    ////////////////////////PRIVATE METHODS/////////////////////////////////////////

    /**
     * This method will check if the instance map is built and does not
     * return results.  The caller will invoke the appropriate getter method.
     */
    private void checkMaps() {
        if (!isCached)  buildAllMaps();
    }

    /**
     * Walks only the root's direct children and handles each ServiceDefs or EventDefs element;
     * other children, whitespace text nodes included, are skipped. A section's maps are created
     * fresh just before it is parsed, so a repeated section replaces the earlier one's entries,
     * and a missing section leaves its maps null, so getters that call into them throw
     * NullPointerException.
     */
    private void buildAllMaps() {
        Element root = document.getDocumentElement();
        System.out.println("->" + root.getTagName());
        NodeList rootChildren = root.getChildNodes();
        for (int p = 0; p < rootChildren.getLength(); p++) {
            Node elm = rootChildren.item(p);
            if (elm.getNodeName().equalsIgnoreCase("ServiceDefs")) {
                System.out.println("Processing ServiceDefs....");
                servicesMap = new HashMap();
                instance.buildServiceMaps(elm);
            } else if (elm.getNodeName().equalsIgnoreCase("EventDefs")) {
                System.out.println("Processing eventdefs....");
                eventToTypeMap = new HashMap();
                eventToBCMap = new HashMap();
                eventToServiceMap = new HashMap();
                eventToBDDMap = new HashMap();
                eventToTransportMap = new HashMap();
                eventToTemplateMap = new HashMap();
                eventToRootTagMap = new HashMap();
                eventToQueryHandlerMap = new HashMap();
                instance.buildEventMaps(elm);
            }
        }
    }

    /**
     * Each Service child must carry name, host, destinationName and handler attributes, since
     * getNamedItem returns null for a missing one and getNodeValue is then called on it. Values
     * are trimmed before storage, and a duplicate service name replaces the earlier details map.
     */
    private void buildServiceMaps(Node serviceDefNode) {
        NodeList serviceNodes = serviceDefNode.getChildNodes();
        for (int y = 0; y < serviceNodes.getLength(); y++) {
            Node serviceNode = serviceNodes.item(y);
            HashMap serviceDetails = new HashMap();
            if (serviceNode.getNodeName().equalsIgnoreCase(SERVICE_CHILD_NODE)) {

                Node nameAttrib = serviceNode.getAttributes().getNamedItem(NAME_ATTRIB);
                Node hostAttrib = serviceNode.getAttributes().getNamedItem(SERVICE_HOST);
                Node destAttrib = serviceNode.getAttributes().getNamedItem(SERVICE_QUEUE);
                Node handlerAttrib = serviceNode.getAttributes().getNamedItem(SERVICE_CLASS);

                String serviceName = nameAttrib.getNodeValue();
                if (serviceName != null) serviceName = serviceName.trim();

                String hostName = hostAttrib.getNodeValue();
                if (hostName != null) hostName = hostName.trim();

                String destName = destAttrib.getNodeValue();
                if (destName != null) destName = destName.trim();

                String handlerName = handlerAttrib.getNodeValue();
                if (handlerName != null) handlerName = handlerName.trim();

                serviceDetails.put(NAME_ATTRIB, serviceName);
                serviceDetails.put(SERVICE_HOST, hostName);
                serviceDetails.put(SERVICE_QUEUE, destName);
                serviceDetails.put(SERVICE_CLASS, handlerName);

                servicesMap.put(serviceName, serviceDetails);

                System.out.println("<-------->"+serviceName+"::"+hostName+"::"+destName+"::"+handlerName);
            }
        }
    }

    /**
     * For each Event child, records its type, then scans its child elements; each recognised
     * element fills one map under the trimmed event name, and an element with no child node adds
     * nothing. Only the first child node of an element is read as its text. A later Event with the
     * same name overwrites just the entries it supplies, leaving the others from the earlier one.
     */
    private void buildEventMaps(Node eventDefNode) {
        NodeList eventNodes = eventDefNode.getChildNodes();
        for (int y = 0; y < eventNodes.getLength(); y++) {
            Node eventNode = eventNodes.item(y);
            if (eventNode.getNodeName().equalsIgnoreCase(EVENT_NODE)) {
                // Every Event element needs both name and type attributes; a missing one gives a
                // null node here and the getNodeValue calls below would throw.
                Node nameAttribute = eventNode.getAttributes().getNamedItem(NAME_ATTRIB);
                Node typeAttribute = eventNode.getAttributes().getNamedItem(TYPE_ATTRIB);

                String eventName = nameAttribute.getNodeValue();
                if (eventName != null) eventName = eventName.trim();

                String eventType = typeAttribute.getNodeValue();
                if (eventType != null) eventType = eventType.trim();

                System.out.println("->" + eventName + " type->" + eventType);

                // The trimmed type attribute is replaced by the value from
                // EISEventTypeENC.getEventTypeENC before storage, so getEventType and
                // getEventsByType see that value, not the raw text.
                eventType = EISEventTypeENC.getEventTypeENC(eventType);

                //populate the eventname to type map..
                eventToTypeMap.put(eventName, eventType);

                NodeList eventChildren = eventNode.getChildNodes();
                for (int yy = 0; yy < eventChildren.getLength(); yy++) {
                    Node eventChildNode = eventChildren.item(yy);
                    if (eventChildNode.getNodeName().equalsIgnoreCase(CONTROLLER_NODE)) {
                        Node textNode = eventChildNode.getFirstChild();
                        if (textNode != null) {
                            String contollerName = textNode.getNodeValue();
                            if (contollerName != null) contollerName = contollerName.trim();
                            System.out.println("-------->" + contollerName);

                            //populate the eventname to businesscontroller map..
                            eventToBCMap.put(eventName, contollerName);
                        }

                    } else if (eventChildNode.getNodeName().equalsIgnoreCase(SERVICES_NODE)) {
                        // Service names are kept in document order, which
                        // getPreviousServicesInAllEvents relies on; only the name attribute is
                        // read here, while host, queue and handler come from ServiceDefs.
                        NodeList serviceNodes = eventChildNode.getChildNodes();
                        ArrayList serviceList = new ArrayList();
                        String serviceName = null;
                        for (int yyy = 0; yyy < serviceNodes.getLength(); yyy++) {
                            Node serviceNode = serviceNodes.item(yyy);
                            if (serviceNode.getNodeName().equalsIgnoreCase(SERVICE_CHILD_NODE)) {
                                Node nameAttrib = serviceNode.getAttributes().getNamedItem(NAME_ATTRIB);
                                serviceName = nameAttrib.getNodeValue();
                                if (serviceName != null) serviceName = serviceName.trim();
                                serviceList.add(serviceName);
                                System.out.println("-------------->" + serviceName);
                            }
                        }
                        // An empty Services element stores nothing, so getServices returns null
                        // for that event rather than an empty list.
                        if (serviceList.size() != 0) {
                            eventToServiceMap.put(eventName, serviceList);
                        }
                    } else if (eventChildNode.getNodeName().equalsIgnoreCase(TRANSPORT_NODE)) {
                        String transportHandler = null;
                        Node textNode = eventChildNode.getFirstChild();
                        if (textNode != null) {
                            transportHandler = textNode.getNodeValue();
                            if (transportHandler != null) transportHandler = transportHandler.trim();
                            System.out.println("-------->" + transportHandler);
                            eventToTransportMap.put(eventName, transportHandler);
                        }
                    } else if (eventChildNode.getNodeName().equalsIgnoreCase(TEMPLATE_NODE)) {
                        String template = null;
                        Node textNode = eventChildNode.getFirstChild();
                        if (textNode != null) {
                            template = textNode.getNodeValue();
                            if (template != null) template = template.trim();
                            System.out.println("-------->" + template);
                            eventToTemplateMap.put(eventName, template);
                        }
                    } else if (eventChildNode.getNodeName().equalsIgnoreCase(ROOT_TAG_NODE)) {
                        String rootTag = null;
                        Node textNode = eventChildNode.getFirstChild();
                        if (textNode != null) {
                            rootTag = textNode.getNodeValue();
                            if (rootTag != null) rootTag = rootTag.trim();
                            System.out.println("-------->" + rootTag);
                            eventToRootTagMap.put(eventName, rootTag);
                        }
                    } else if (eventChildNode.getNodeName().equalsIgnoreCase(BDD_NODE)) {
                        Node textNode = eventChildNode.getFirstChild();
                        if (textNode != null) {
                            String bddName = textNode.getNodeValue();
                            if (bddName != null) bddName = bddName.trim();
                            System.out.println("-------->" + bddName);

                            //populate the eventname to BDD map..
                            eventToBDDMap.put(eventName, bddName);
                        }

                    } else if (eventChildNode.getNodeName().equalsIgnoreCase(QUERY_NODE)) {
                        Node textNode = eventChildNode.getFirstChild();
                        if ( textNode != null ) {
                            String queryHandlerName = textNode.getNodeValue();
                            if ( queryHandlerName != null ) queryHandlerName = queryHandlerName.trim();
                            System.out.println("-------->" + queryHandlerName);
                            eventToQueryHandlerMap.put(eventName, queryHandlerName);
                        }
                    }
                }
            }
        }
    }

    /**
     * Manual driver: builds contexts for two sample event names and prints the results of many
     * lookups against whatever /eventconfig.xml is on the classpath.
     */
    public static void main(String[] args) {
        EISContext ectx = new EISContext("ASyncItemMasterIn");
        EISContext ectx2 = new EISContext("SyncItemMasterIn");
        EISEventContext eventctx = new EISEventContext(ectx);
        EISEventContext eventctx2 = new EISEventContext(ectx2);
        System.out.println("about to create...");

        // getServiceDetails returns null for an event without services, hence the check before
        // iterating.
        HashMap svcDetails = instance().getServiceDetails(eventctx);
        if (svcDetails != null) {
            Set keys = svcDetails.keySet();
            Iterator it = keys.iterator();
            while (it.hasNext()) {
                String key = (String) it.next();
                System.out.println("###--->" + key);
                HashMap details = (HashMap) svcDetails.get(key);
                System.out.println("###host--->" + (String) details.get(SERVICE_HOST));
                System.out.println("###handler--->" + (String) details.get(SERVICE_CLASS));
                System.out.println("###destinationName--->" + (String) details.get(SERVICE_QUEUE));
            }
        } else {
            System.out.println("###NULL Service Details--->");
        }
        System.out.println("###controllerByCTX--->" + instance().getControllerName(eventctx));
        System.out.println("###controllerByName--->" + instance().getControllerName("ASyncItemMasterOut"));
        System.out.println("###BDDByCTX--->" + instance().getBDDName(eventctx));
        System.out.println("###BDDByName--->" + instance().getBDDName("ASyncItemMasterOut"));
        System.out.println("###ValidEvent--->" + instance().isValidEvent("ASyncItemMasterOut"));
        System.out.println("###TransportInterface--->" + instance().getTransportInterface("ASyncItemMasterOut"));
        System.out.println("###TemplateFile--->" + instance().getTemplateFileName("ASyncItemMasterOut"));
        System.out.println("###RootTagName--->" + instance().getRootTagName("ASyncItemMasterOut"));
        System.out.println("###EventType--->" + instance().getEventType("ASyncItemMasterOut"));
        System.out.println("###TransportInterface--->" + instance().getTransportInterface("ASyncItemMasterIn"));
        System.out.println("###TemplateFile--->" + instance().getTemplateFileName("ASyncItemMasterIn"));
        System.out.println("###RootTagName--->" + instance().getRootTagName("ASyncItemMasterIn"));
        String[] ETList = instance().getEventTypes();
        for ( int i = 0 ; i < ETList.length; i++ ) {
        System.out.println("###EventTypeList--->" + ETList[i]);
        }
        ArrayList EList = instance().getEventsByType("ApplicationOutbound");
        for ( int i = 0 ; i < EList.size(); i++ ) {
        System.out.println("###EventListbyType--->" + EList.get(i));
        }
        ArrayList SList = instance().getServices(eventctx);
        System.out.println("###ServicesByCTX SIZE--->" + SList.size());
        for ( int i = 0 ; i < SList.size(); i++ ) {
        System.out.println("###ServicesByCTX--->" + SList.get(i));
        }
        System.out.println("###QHByCTX--->" + instance().getQueryHandler(eventctx2));
        System.out.println("###QHByName--->" + instance().getQueryHandler("SyncItemMasterIn"));
        System.out.println("###QHByName--->" + instance().getQueryHandler("ASyncItemMasterOut"));
        System.out.println("###QHByName--->" + instance().getQueryHandler("ASyncItemMasterIn"));
    }
}
