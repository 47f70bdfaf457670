package com.fennolix.exchange;

/**
 * One method per Exchange Web Services operation. Each method passes four things to invokeWS: the
 * operation name, its action URI, the single request object, and the header fields inherited from
 * WebServiceProxyBase. It then casts the first returned element to the response type.
 */
public class ExchangeServiceBinding extends WebServiceProxyBase {

    /**
     * This is the pattern every operation method below follows. One request object goes in, and
     * the matching response object or null comes out. WebServiceException from invokeWS is not
     * caught and reaches the caller.
     */
    public com.fennolix.exchange.CopyItemResponseType CopyItem(com.fennolix.exchange.CopyItemType CopyItem0) throws WebServiceException {
        // The same four header fields are passed to every operation except the OOF pair, but their
        // order differs from method to method. invokeWS receives them in the order written.
        Object[] output = invokeWS("CopyItem", "http://schemas.microsoft.com/exchange/services/2006/messages/CopyItem", new Object[]{CopyItem0}, new Object[]{SerializedSecurityContext, MailboxCulture, ExchangeImpersonation, RequestServerVersionValue});
        // Returns null when invokeWS yields null or an empty array, so callers must check for
        // null. Only output[0] is read; any further elements are ignored. An element of another
        // class throws ClassCastException here.
        return output != null && output.length >= 1 ? (com.fennolix.exchange.CopyItemResponseType) output[0] : null;
    }

    public com.fennolix.exchange.CreateAttachmentResponseType CreateAttachment(com.fennolix.exchange.CreateAttachmentType CreateAttachment0) throws WebServiceException {
        Object[] output = invokeWS("CreateAttachment", "http://schemas.microsoft.com/exchange/services/2006/messages/CreateAttachment", new Object[]{CreateAttachment0}, new Object[]{SerializedSecurityContext, ExchangeImpersonation, MailboxCulture, RequestServerVersionValue});
        return output != null && output.length >= 1 ? (com.fennolix.exchange.CreateAttachmentResponseType) output[0] : null;
    }

    public com.fennolix.exchange.CreateItemResponseType CreateItem(com.fennolix.exchange.CreateItemType CreateItem0) throws WebServiceException {
        Object[] output = invokeWS("CreateItem", "http://schemas.microsoft.com/exchange/services/2006/messages/CreateItem", new Object[]{CreateItem0}, new Object[]{ExchangeImpersonation, MailboxCulture, SerializedSecurityContext, RequestServerVersionValue});
        return output != null && output.length >= 1 ? (com.fennolix.exchange.CreateItemResponseType) output[0] : null;
    }

    public com.fennolix.exchange.DeleteItemResponseType DeleteItem(com.fennolix.exchange.DeleteItemType DeleteItem0) throws WebServiceException {
        Object[] output = invokeWS("DeleteItem", "http://schemas.microsoft.com/exchange/services/2006/messages/DeleteItem", new Object[]{DeleteItem0}, new Object[]{MailboxCulture, SerializedSecurityContext, RequestServerVersionValue, ExchangeImpersonation});
        return output != null && output.length >= 1 ? (com.fennolix.exchange.DeleteItemResponseType) output[0] : null;
    }

    public com.fennolix.exchange.FindItemResponseType FindItem(com.fennolix.exchange.FindItemType FindItem0) throws WebServiceException {
        Object[] output = invokeWS("FindItem", "http://schemas.microsoft.com/exchange/services/2006/messages/FindItem", new Object[]{FindItem0}, new Object[]{SerializedSecurityContext, RequestServerVersionValue, ExchangeImpersonation, MailboxCulture});
        return output != null && output.length >= 1 ? (com.fennolix.exchange.FindItemResponseType) output[0] : null;
    }

    public com.fennolix.exchange.GetAttachmentResponseType GetAttachment(com.fennolix.exchange.GetAttachmentType GetAttachment0) throws WebServiceException {
        Object[] output = invokeWS("GetAttachment", "http://schemas.microsoft.com/exchange/services/2006/messages/GetAttachment", new Object[]{GetAttachment0}, new Object[]{ExchangeImpersonation, MailboxCulture, SerializedSecurityContext, RequestServerVersionValue});
        return output != null && output.length >= 1 ? (com.fennolix.exchange.GetAttachmentResponseType) output[0] : null;
    }

    public com.fennolix.exchange.GetEventsResponseType GetEvents(com.fennolix.exchange.GetEventsType GetEvents0) throws WebServiceException {
        Object[] output = invokeWS("GetEvents", "http://schemas.microsoft.com/exchange/services/2006/messages/GetEvents", new Object[]{GetEvents0}, new Object[]{MailboxCulture, ExchangeImpersonation, SerializedSecurityContext, RequestServerVersionValue});
        return output != null && output.length >= 1 ? (com.fennolix.exchange.GetEventsResponseType) output[0] : null;
    }

    public com.fennolix.exchange.GetItemResponseType GetItem(com.fennolix.exchange.GetItemType GetItem0) throws WebServiceException {
        Object[] output = invokeWS("GetItem", "http://schemas.microsoft.com/exchange/services/2006/messages/GetItem", new Object[]{GetItem0}, new Object[]{RequestServerVersionValue, ExchangeImpersonation, SerializedSecurityContext, MailboxCulture});
        return output != null && output.length >= 1 ? (com.fennolix.exchange.GetItemResponseType) output[0] : null;
    }

    public com.fennolix.exchange.MoveItemResponseType MoveItem(com.fennolix.exchange.MoveItemType MoveItem0) throws WebServiceException {
        Object[] output = invokeWS("MoveItem", "http://schemas.microsoft.com/exchange/services/2006/messages/MoveItem", new Object[]{MoveItem0}, new Object[]{ExchangeImpersonation, RequestServerVersionValue, SerializedSecurityContext, MailboxCulture});
        return output != null && output.length >= 1 ? (com.fennolix.exchange.MoveItemResponseType) output[0] : null;
    }

    public com.fennolix.exchange.ResolveNamesResponseType ResolveNames(com.fennolix.exchange.ResolveNamesType ResolveNames0) throws WebServiceException {
        Object[] output = invokeWS("ResolveNames", "http://schemas.microsoft.com/exchange/services/2006/messages/ResolveNames", new Object[]{ResolveNames0}, new Object[]{ExchangeImpersonation, MailboxCulture, SerializedSecurityContext, RequestServerVersionValue});
        return output != null && output.length >= 1 ? (com.fennolix.exchange.ResolveNamesResponseType) output[0] : null;
    }

    public com.fennolix.exchange.SendItemResponseType SendItem(com.fennolix.exchange.SendItemType SendItem0) throws WebServiceException {
        Object[] output = invokeWS("SendItem", "http://schemas.microsoft.com/exchange/services/2006/messages/SendItem", new Object[]{SendItem0}, new Object[]{RequestServerVersionValue, MailboxCulture, SerializedSecurityContext, ExchangeImpersonation});
        return output != null && output.length >= 1 ? (com.fennolix.exchange.SendItemResponseType) output[0] : null;
    }

    public com.fennolix.exchange.SetUserOofSettingsResponse SetUserOofSettings(com.fennolix.exchange.SetUserOofSettingsRequest SetUserOofSettings0) throws WebServiceException {
        // Unlike every other operation in this class, the header array is empty. The
        // impersonation, culture, security context and server version values are never sent with
        // this request, even when they are set.
        Object[] output = invokeWS("SetUserOofSettings", "http://schemas.microsoft.com/exchange/services/2006/messages/SetUserOofSettings", new Object[]{SetUserOofSettings0}, new Object[0]);
        return output != null && output.length >= 1 ? (com.fennolix.exchange.SetUserOofSettingsResponse) output[0] : null;
    }

    public com.fennolix.exchange.GetUserOofSettingsResponse GetUserOofSettings(com.fennolix.exchange.GetUserOofSettingsRequest GetUserOofSettings0) throws WebServiceException {
        // This also sends no header values, so it behaves the same way as SetUserOofSettings.
        Object[] output = invokeWS("GetUserOofSettings", "http://schemas.microsoft.com/exchange/services/2006/messages/GetUserOofSettings", new Object[]{GetUserOofSettings0}, new Object[0]);
        return output != null && output.length >= 1 ? (com.fennolix.exchange.GetUserOofSettingsResponse) output[0] : null;
    }

    public com.fennolix.exchange.SubscribeResponseType Subscribe(com.fennolix.exchange.SubscribeType Subscribe0) throws WebServiceException {
        Object[] output = invokeWS("Subscribe", "http://schemas.microsoft.com/exchange/services/2006/messages/Subscribe", new Object[]{Subscribe0}, new Object[]{ExchangeImpersonation, MailboxCulture, RequestServerVersionValue, SerializedSecurityContext});
        return output != null && output.length >= 1 ? (com.fennolix.exchange.SubscribeResponseType) output[0] : null;
    }

    public com.fennolix.exchange.SyncFolderItemsResponseType SyncFolderItems(com.fennolix.exchange.SyncFolderItemsType SyncFolderItems0) throws WebServiceException {
        Object[] output = invokeWS("SyncFolderItems", "http://schemas.microsoft.com/exchange/services/2006/messages/SyncFolderItems", new Object[]{SyncFolderItems0}, new Object[]{ExchangeImpersonation, MailboxCulture, SerializedSecurityContext, RequestServerVersionValue});
        return output != null && output.length >= 1 ? (com.fennolix.exchange.SyncFolderItemsResponseType) output[0] : null;
    }

    public com.fennolix.exchange.UnsubscribeResponseType Unsubscribe(com.fennolix.exchange.UnsubscribeType Unsubscribe0) throws WebServiceException {
        Object[] output = invokeWS("Unsubscribe", "http://schemas.microsoft.com/exchange/services/2006/messages/Unsubscribe", new Object[]{Unsubscribe0}, new Object[]{MailboxCulture, ExchangeImpersonation, RequestServerVersionValue, SerializedSecurityContext});
        return output != null && output.length >= 1 ? (com.fennolix.exchange.UnsubscribeResponseType) output[0] : null;
    }

    public com.fennolix.exchange.UpdateItemResponseType UpdateItem(com.fennolix.exchange.UpdateItemType UpdateItem0) throws WebServiceException {
        Object[] output = invokeWS("UpdateItem", "http://schemas.microsoft.com/exchange/services/2006/messages/UpdateItem", new Object[]{UpdateItem0}, new Object[]{MailboxCulture, SerializedSecurityContext, ExchangeImpersonation, RequestServerVersionValue});
        return output != null && output.length >= 1 ? (com.fennolix.exchange.UpdateItemResponseType) output[0] : null;
    }

    public com.fennolix.exchange.FindFolderResponseType FindFolder(com.fennolix.exchange.FindFolderType FindFolder0) throws WebServiceException {
        Object[] output = invokeWS("FindFolder", "http://schemas.microsoft.com/exchange/services/2006/messages/FindFolder", new Object[]{FindFolder0}, new Object[]{SerializedSecurityContext, MailboxCulture, RequestServerVersionValue, ExchangeImpersonation});
        return output != null && output.length >= 1 ? (com.fennolix.exchange.FindFolderResponseType) output[0] : null;
    }

    public com.fennolix.exchange.GetFolderResponseType GetFolder(com.fennolix.exchange.GetFolderType GetFolder0) throws WebServiceException {
        Object[] output = invokeWS("GetFolder", "http://schemas.microsoft.com/exchange/services/2006/messages/GetFolder", new Object[]{GetFolder0}, new Object[]{SerializedSecurityContext, ExchangeImpersonation, MailboxCulture, RequestServerVersionValue});
        return output != null && output.length >= 1 ? (com.fennolix.exchange.GetFolderResponseType) output[0] : null;
    }

    /**
     * Maps a response element name to the name of the class the reply is read into. Each operation
     * method above has an entry here, so a new operation needs one too, or this returns null for
     * its response.
     */
    @Override
    public String getMessageElementType(String elementName) {
        // The two OOF entries map to their own element name, without the Type suffix that every
        // other entry adds, matching the class names SetUserOofSettingsResponse and
        // GetUserOofSettingsResponse. Any name not listed yields null. A null elementName throws
        // NullPointerException from the first equals call.
        return (elementName.equals("GetItemResponse") ? "GetItemResponseType"
                : (elementName.equals("CreateAttachmentResponse") ? "CreateAttachmentResponseType"
                : (elementName.equals("ResolveNamesResponse") ? "ResolveNamesResponseType"
                : (elementName.equals("GetAttachmentResponse") ? "GetAttachmentResponseType"
                : (elementName.equals("FindItemResponse") ? "FindItemResponseType"
                : (elementName.equals("DeleteItemResponse") ? "DeleteItemResponseType"
                : (elementName.equals("GetFolderResponse") ? "GetFolderResponseType"
                : (elementName.equals("SetUserOofSettingsResponse") ? "SetUserOofSettingsResponse"
                : (elementName.equals("GetUserOofSettingsResponse") ? "GetUserOofSettingsResponse"
                : (elementName.equals("CreateItemResponse") ? "CreateItemResponseType"
                : (elementName.equals("MoveItemResponse") ? "MoveItemResponseType"
                : (elementName.equals("SendItemResponse") ? "SendItemResponseType"
                : (elementName.equals("UnsubscribeResponse") ? "UnsubscribeResponseType"
                : (elementName.equals("UpdateItemResponse") ? "UpdateItemResponseType"
                : (elementName.equals("GetEventsResponse") ? "GetEventsResponseType"
                : (elementName.equals("CopyItemResponse") ? "CopyItemResponseType"
                : (elementName.equals("FindFolderResponse") ? "FindFolderResponseType"
                : (elementName.equals("SubscribeResponse") ? "SubscribeResponseType"
                : (elementName.equals("SyncFolderItemsResponse") ? "SyncFolderItemsResponseType" : null)))))))))))))))))));
    }

}
