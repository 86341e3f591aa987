package com.qualatia.indelible.client.indelible3ui;

/**
 * Settings of one destination: remove its info, change its password, remove its oldest version.
 */
public interface DestinationManageViewIF
{
	public void showManageVersionsView(boolean show);
	public void enableRemoveDestinationInfoButton(boolean enable);
	public void enableChangePasswordButton(boolean enable);
	public PassPhraseChangeViewIF.PassPhraseChangeReturnCode showChangePasswordDialog(PassPhraseChangeModel changeModel);
	public void showPasswordChangeFailed();
}
