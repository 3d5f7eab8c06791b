/*
 * Holds shared code tables as nested static classes: channel numbers, status strings, bit-flag
 * values, one-letter type codes, queue states, position sources, notification types and message
 * key names. Nothing is computed here; callers compare or send these values. Only the fields of
 * ServiceFlowStatus and QueuedStatus are final, so only those are compile-time constants usable as
 * switch case labels.
 */
package seltafen.quaretor.helpers;

// GFA Infraestructure Common

public class GfaInfraestructure
{
    public static class ServiceChannels
    {
        public static int LLAMADA = 0;
        public static int APP = 1;
        public static int WEB = 2;
    }

    public static class ServiceFlowStatus
    {
        public static final String REGISTRADO = "REGISTRADO";
        /**
         * The stored text is "FUTURE_CONFIR", not the field name, so comparisons must use this
         * constant rather than a typed literal.
         */
        public static final String FUTURE_CONFIRM = "FUTURE_CONFIR";
        public static final String FUTURE_ASSIGN = "FUTURE_ASSIGN";
        public static final String PEN_ASIGNAR = "PEN_ASIGNAR";
        public static final String PEN_RECOGER = "PEN_RECOGER";
        public static final String EN_CURSO = "EN_CURSO";
        public static final String CANCELADO = "CANCELADO";
        public static final String FINALIZADO = "FINALIZADO";
    }

    /**
     * Each kind is a distinct power of two so kinds can be OR-combined and tested with &:
     * TAXI_STOP | SERVICE = 9, and 9 & ZONE = 0 shows the zone bit is absent.
     */
    public static class GeopositionEntities
    {
        public static int NONE = 0;
        public static int TAXI_STOP = 1;    // 2^0
        public static int ZONE = 2;         // 2^1
        public static int TAXI_DRIVER = 4; // 2^2
        public static int SERVICE = 8;     // 2^3
    }

    public static class AreasEntities
    {
        public static int NONE = 0;
        public static int AREA_D = 1;
        public static int AREA_Z = 2;
    }

    /**
     * Each state has its own bit, from bit 0 (TAXIDRIVER_REGISTRADO) to bit 20 (SERVICE_REGISTRADO
     * = 1048576), so any set of them fits in one int. For example, TAXIDRIVER_ACTIVO |
     * PASSENGER_ACTIVO = 0x12 = 18.
     */
    public static class FlowStatus
    {
        public static int NONE = 0x00000000;
        public static int TAXIDRIVER_REGISTRADO = 0x00000001;
        public static int TAXIDRIVER_ACTIVO = 0x00000002;
        public static int TAXIDRIVER_RECHAZADO = 0x00000004;
        public static int TAXIDRIVER_INACTIVO = 0x00000008;
        public static int PASSENGER_ACTIVO = 0x00000010;
        public static int PASSENGER_INACTIVO = 0x00000020;
        public static int SERVICE_PEN_ASIGNAR = 0x00000040;
        public static int SERVICE_PEN_RECOGER = 0x00000080;
        public static int SERVICE_FINALIZADO = 0x00000100;
        public static int SERVICE_CANCELADO = 0x00000200;
        public static int SERVICE_EN_CURSO = 0x00000400;
        public static int COMPANY_ACTIVA = 0x00000800;
        public static int COMPANY_INACTIVA = 0x00001000;
        public static int COMPANY_RECHAZADA = 0x00002000;
        public static int COMPANY_SOLICITADA = 0x00004000;
        public static int INVOICE_REGISTRADA = 0x00008000;
        public static int INVOICE_RECHAZADA = 0x00010000;
        public static int INVOICE_ENVIADA = 0x00020000;
        public static int INVOICE_COBRADA = 0x00040000;
        public static int INVOICE_CONTABILIZADA = 0x00080000;
        public static int SERVICE_REGISTRADO = 0x00100000;
    }

    public static class GeopositionStatus
    {
        public static String T_NONE = "T_NONE";
        public static String T_DESCONECTADO = "T_DESCONECTADO";
        public static String T_DISPONIBLE = "T_DISPONIBLE";
        public static String T_OCUPADO = "T_OCUPADO";
        public static String T_INACTIVO = "T_INACTIVO";
    }

    /**
     * Numbering starts at 1, so an int left at its default 0 matches none of these states.
     */
    public static class QueuedStatus
    {
        public static final int TRUE = 1;
        public static final int FALSE = 2;
        public static final int UNKNOWN = 3;
    }

    public static class GfaFlowTypes
    {
        public static String TAXIDRIVER = "T";
        public static String PASSENGER = "P";
        public static String TAXISTOP = "D";
        public static String ZONE = "Z";
        public static String SERVICE = "S";
        public static String INVOICE = "F";
        public static String COMPANY = "E";
    }

    /**
     * Uses the same numbers, 0 and 1, as Gps.GPS and Gps.NETWORKS.
     */
    public static class enumGeopositionMediums
    {
        public static int GPS = 0;
        public static int REDES = 1;
    }

    /**
     * Each value is the field name in lower case, e.g. AttachedService is "attachedservice".
     */
    public static class MessagePushNotificationModel
    {
        public static String User = "user";
        public static String Type = "type";
        public static String Subject = "subject";
        public static String Message = "message";
        public static String DateTime = "datetime";
        public static String IsFuture = "isfuture";
        public static String AttachedUser = "attacheduser";
        public static String AttachedService = "attachedservice";

    }

    public static class enumNotificationTypes
    {
        public static int NORMAL = 0;
        public static int INFO_SERVICE = 1;
        public static int ASSIGN_SERVICE = 2;
        public static int SANCTION = 3;
        public static int ASSIGN_SERVICE_WITHOUT_STRATEGY = 4;


        /**
         * Together with the values above, the types run 0 to 5 without gaps.
         */
        public static int FUTURE_CONFIRMATION = 5;
    }


}
