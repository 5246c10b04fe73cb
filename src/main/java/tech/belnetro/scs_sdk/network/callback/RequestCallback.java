package tech.belnetro.scs_sdk.network.callback;

public interface RequestCallback extends Callback2 {
}
