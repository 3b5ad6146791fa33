simulate model.in results.txt
