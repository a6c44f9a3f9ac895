// A new app: a layout with a button.
function OnStart()
{
	var lay = app.CreateLayout("linear", "VCenter,FillXY");
	var btn = app.CreateButton("Press me", 0.4, 0.1);
	btn.SetOnClick("btn_OnClick");
	lay.AddChild(btn);
	app.AddLayout(lay);
}

function btn_OnClick()
{
	app.ShowPopup("Hello World!");
}
