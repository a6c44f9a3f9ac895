// The app's own script, run when the launcher opens.
function OnStart()
{
	var lay = app.CreateLayout("linear", "VCenter,FillXY");
	lay.AddChild(app.CreateText("Hello", 0.8, 0.1));
	app.AddLayout(lay);
}
